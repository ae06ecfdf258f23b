package norterex;

import java.util.Collections;

/**
 * Menu entry that opens a single repository; its visibility is off. Built with a caption and an
 * action instead, it is a checkable entry that runs the action and refreshes the listing.
 *
 * The fields are named ownOnly and topOnly, but they hold the item's checked and disabled state as
 * passed by RepositoryMenu.
 */
class RepositoryMenuItem extends Action{

    final RepositoryListEntry repository;
    final RepositoriesMenu menu;
	final boolean ownOnly;
	final boolean topOnly;
	final Runnable action;
	final Refreshable refreshTarget;

    RepositoryMenuItem(final RepositoriesMenu menu, final String displayName, final RepositoryListEntry repository) {
        super(displayName);
        this.menu = menu;
        this.repository = repository;
        this.ownOnly = false;
        this.topOnly = false;
        this.action = null;
        this.refreshTarget = null;
        this.setState(ActionState.off);
    }

	RepositoryMenuItem(
			String caption, boolean ownOnly, boolean topOnly,
			Runnable action, Refreshable refreshable) {
		super(caption);
		this.menu = null;
		this.repository = null;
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
        if (this.repository == null) {
		// The account setting is changed first, then the listing refreshes so it shows the new
		// choice.
		this.action.run();
		this.refreshTarget.refresh();
		return;
        }
        // Opens the repository as a single-element set, using the same call that select uses for
        // several repositories.
        this.menu.history.openRepositories(Collections.singleton(this.repository), false);
    }
}
