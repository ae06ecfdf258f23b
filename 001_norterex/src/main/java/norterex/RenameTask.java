/*
 * Handler passed to the rename dialog. When resetCache runs, it reads the entered name from the
 * dialog, logs the change and renames the node through the repositoryManager of the actions.
 */
package norterex;

class RenameTask extends OptionHandler2 {
	final AbstractRenameDialog dialog;
	final NamedNode repository;
	final RepositoryListActions actions;

	RenameTask(RepositoryListActions actions, AbstractRenameDialog dialog, NamedNode repository) {
		super();

		this.actions = actions;
		this.dialog = dialog;
		this.repository = repository;
	}

	@Override
	protected void resetCache() {
		String newName = dialog.getNewName();

		RepositoryListActions.log.info("renaming " + repository + " to " + newName);
		actions.repositoryManager.rename(repository, newName);
	}
}
