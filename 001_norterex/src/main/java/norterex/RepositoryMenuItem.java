package norterex;

import java.util.Collections;

/**
 * Menu entry that opens a single repository; its visibility is off.
 */
class RepositoryMenuItem extends Action{

    final Repository2 repository;
    final RepositoriesMenu menu;

    RepositoryMenuItem(final RepositoriesMenu menu, final String displayName, final Repository2 repository) {
        super(displayName);
        this.menu = menu;
        this.repository = repository;
        this.setState(ActionState.off);
    }

    @Override
    protected void doAction() {
        // Opens the repository as a single-element set, using the same call that select uses for
        // several repositories.
        this.menu.history.openRepositories(Collections.singleton(this.repository), false);
    }
}
