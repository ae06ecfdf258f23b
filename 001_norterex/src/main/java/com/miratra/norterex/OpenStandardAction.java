/*
 * Menu action that opens a repository window in the standard view.
 */
package com.miratra.norterex;

import norterex.Action;
import norterex.RepositoryOpenContext;
import norterex.ViewMode;

class OpenStandardAction extends Action {

    final WindowMenuActions menu;

    OpenStandardAction(WindowMenuActions menu) {
        this.menu = menu;
    }

    @Override
    protected void execute() {
        // ViewMode.standard decides which view the new window shows first.
        RepositoryOpenContext.openWithDefaults(menu.context.getOpenContext(), ViewMode.standard);
    }

}
