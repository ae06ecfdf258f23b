/*
 * Window menu action factory. It builds a new action object on every call, and each action reaches
 * AppContext through this instance.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Action;
import norterex.WindowActionSource;

class WindowMenuActions implements WindowActionSource {

    final AppContext context;

    WindowMenuActions(AppContext context) {
        this.context = context;
    }

    @NotNull
    @Override
    public Action newWindowAction() {
        // Only the new-window action has its label set here. The three open actions are returned
        // without text.
        NewWindowAction newWindowAction = new NewWindowAction(this);
        newWindowAction.setText("New Window");
        return newWindowAction;
    }

    @NotNull
    @Override
    public Action openWorkTreeAction() {
        return new OpenWorkTreeAction(this);
    }

    @NotNull
    @Override
    public Action openLogAction() {
        return new OpenLogAction(this);
    }

    @NotNull
    @Override
    public Action openStandardAction() {
        return new OpenStandardAction(this);
    }

}
