package norterex;

class SelectItemAction extends Action {

	final RepositoryListEntry repository;
	final MenuActions menuActions;

	SelectItemAction(MenuActions menuActions, String name, RepositoryListEntry repository) {
		super(name);
		this.menuActions = menuActions;
		this.repository = repository;
	}

	@Override
	protected void execute() {
		// Prompts to rename the repository fixed at construction via the copy helper of the menu
		// actions.
		this.menuActions.copyHelper.promptRename(this.repository);
	}
}
