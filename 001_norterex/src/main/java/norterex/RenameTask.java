package norterex;

/**
 * Background task that applies the name entered in the dialog to a repository or group.
 */
class RenameTask extends OptionHandler2 {
	final AbstractRenameDialog dialog;
	final NamedNode repository;
	final RepositoryActions2 actions;

	RenameTask(RepositoryActions2 actions, AbstractRenameDialog dialog, NamedNode repository) {
		super();

		this.actions = actions;
		this.dialog = dialog;
		this.repository = repository;
	}

	@Override
	protected void resetCache() {
		String newName = dialog.getNewName();

		RepositoryActions2.log.info("renaming " + repository + " to " + newName);
		actions.repositoryManager.rename(repository, newName);
	}
}
