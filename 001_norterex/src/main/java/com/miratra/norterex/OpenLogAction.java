/*
 * Menu action that opens a repository window in the log view.
 */
package com.miratra.norterex;

import norterex.Action;
import norterex.RepositoryOpenContext;
import norterex.ViewMode;

class OpenLogAction extends Action {

    final WindowMenuActions menu;

    OpenLogAction(WindowMenuActions menu) {
        this.menu = menu;
    }

    @Override
    protected void execute() {
        // ViewMode.log decides which view the new window shows first.
        RepositoryOpenContext.openWithDefaults(menu.context.getOpenContext(), ViewMode.log);
    }

}
