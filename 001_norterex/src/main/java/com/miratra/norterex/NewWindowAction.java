/*
 * Menu action that opens a repository window with default settings and no view mode given.
 */
package com.miratra.norterex;

import norterex.Action;
import norterex.RepositoryOpenContext;

class NewWindowAction extends Action {

    final WindowMenuActions menu;

    NewWindowAction(WindowMenuActions menu) {
        this.menu = menu;
    }

    @Override
    protected void execute() {
        // A null view mode leaves openWithDefaults to choose the view.
        RepositoryOpenContext.openWithDefaults(menu.context.getOpenContext(), null);
    }

}
