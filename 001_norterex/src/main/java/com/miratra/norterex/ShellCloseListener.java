/*
 * One-shot listener for a shell's Paint and Dispose events. It calls the evaluation reminder on
 * the first paint, or only unregisters if the shell is disposed first.
 */
package com.miratra.norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import norterex.ShellScope;

class ShellCloseListener implements Listener {

    final Shell shell;
    final ShellScope shellScope;
    final ShellStartupHandler owner;

    ShellCloseListener(ShellStartupHandler owner, Shell shell, ShellScope shellScope) {
        this.owner = owner;
        this.shell = shell;
        this.shellScope = shellScope;
    }

    @Override
    public void handleEvent(Event event) {
        // Both registrations are removed whichever event comes first, so the listener runs at most
        // once.
        shell.removeListener(SWT.Paint, this);
        shell.removeListener(SWT.Dispose, this);

        // On Dispose the shell is going away, so no reminder is shown.
        if (event.type == SWT.Paint) {
            owner.reminder.maybeRemind(shellScope);
        }
    }

}
