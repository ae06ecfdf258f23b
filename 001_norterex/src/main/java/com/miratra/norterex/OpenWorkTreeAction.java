/*
 * Menu action that opens a repository window in the work tree view.
 */
package com.miratra.norterex;

import norterex.Action;
import norterex.RepositoryOpenContext;
import norterex.ViewMode;

class OpenWorkTreeAction extends Action {

    final WindowMenuActions menu;

    OpenWorkTreeAction(WindowMenuActions menu) {
        this.menu = menu;
    }

    @Override
    protected void execute() {
        // ViewMode.wt decides which view the new window shows first.
        RepositoryOpenContext.openWithDefaults(menu.context.getOpenContext(), ViewMode.wt);
    }

}
