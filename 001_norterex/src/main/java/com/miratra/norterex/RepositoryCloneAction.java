/*
 * Menu action that starts cloning a repository through the application's subtree settings, using
 * the root scope it was built with.
 */
package com.miratra.norterex;

import norterex.Action;
import norterex.ShellScope;

class RepositoryCloneAction extends Action {
    final ShellScope repository;

    final ContextMenuBuilder menu;

    RepositoryCloneAction(ContextMenuBuilder outer, ShellScope repository) {
        super();
        this.menu = outer;
        this.repository = repository;
    }

    @Override
    protected void execute() {
        menu.appContext.getSubtreeSettings().cloneRepository(repository);
    }
}
