/*
 * Frame listener that decides when to call the evaluation reminder for a newly opened window. On
 * Linux it waits for the shell's first paint through a ShellCloseListener. On other platforms it
 * calls the reminder at once. Closing a frame does nothing.
 */
package com.miratra.norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import norterex.EvaluationReminder;
import norterex.FrameListener;
import norterex.FrameWindow;
import norterex.Platform2;
import norterex.ShellScope;

class ShellStartupHandler implements FrameListener {

    final EvaluationReminder reminder;

    public ShellStartupHandler(EvaluationReminder reminder) {
        this.reminder = reminder;
    }

    @Override
    public void onFrameOpened(FrameWindow frameWindow) {
        ShellScope project = frameWindow.getShellScope();
        // On Linux the reminder is put off until the shell has actually painted, rather than shown
        // as soon as the frame opens.
        if (Platform2.isLinux()) {
            Shell shell = frameWindow.getShell();

            ShellCloseListener shellCloseListener = new ShellCloseListener(this, shell, project);
            shell.addListener(SWT.Paint, shellCloseListener);
            shell.addListener(SWT.Dispose, shellCloseListener); // unregisters the listener if the shell is never painted

        } else {
            reminder.maybeRemind(project);
        }
    }

    /**
     * Intentionally empty, since nothing is kept per frame that needs to be cleaned up.
     */
    @Override
    public void onFrameClosed(FrameWindow frameWindow) {
    }

}
