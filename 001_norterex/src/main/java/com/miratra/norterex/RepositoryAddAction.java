/*
 * Menu action that, when run, asks the application's opener to open a new repository within the
 * root scope passed in at construction.
 */
package com.miratra.norterex;

import norterex.Action;
import norterex.ShellScope;

class RepositoryAddAction extends Action {
    final ShellScope repository;

    final ContextMenuBuilder menu;

    RepositoryAddAction(ContextMenuBuilder outer, ShellScope repository) {
        super();
        this.menu = outer;
        this.repository = repository;
    }

    @Override
    protected void execute() {
        menu.appContext.opener().openNew(repository);
    }
}
