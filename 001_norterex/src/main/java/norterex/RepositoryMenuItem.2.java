package norterex;

/**
 * The fields are named ownOnly and topOnly, but they hold the item's checked and disabled state as
 * passed by RepositoryMenu.
 */
class RepositoryMenuItem extends Action {
	final boolean ownOnly;
	final boolean topOnly;
	final Runnable action;
	final Refreshable refreshTarget;

	RepositoryMenuItem(
			String caption, boolean ownOnly, boolean topOnly,
			Runnable action, Refreshable refreshable) {
		super(caption);
		this.ownOnly = ownOnly;
		this.topOnly = topOnly;
		this.action = action;
		this.refreshTarget = refreshable;
		setSelectable(true);
		setSelected(ownOnly);
		setEnabled(!topOnly);
	}

	@Override
	protected void execute() {
		// The account setting is changed first, then the listing refreshes so it shows the new
		// choice.
		this.action.run();
		this.refreshTarget.refresh();
	}
}
