/*
 * Follows which shell of one display is active by filtering Activate, Deactivate and Dispose
 * events display-wide, updating currentShell and telling registered listeners whenever it differs
 * from the shell last reported. Activation updates at once; deactivation and disposal are
 * re-checked in a later asyncExec pass, so a Deactivate followed by another shell's Activate ends
 * in a single reported change.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks the active shell of a display and notifies listeners when it changes.
 */
public final class ShellActivationTracker {

    @NotNull
    private final Display display;
    /**
     * addListener and removeListener assert against duplicates and absent entries; listeners are
     * called in registration order.
     */
    @NotNull
    private final List listeners; // of ShellActivationListener
    /**
     * The shell last passed to listeners as the new value; it differs from currentShell only until
     * the next notifyListeners call.
     */
    private @Nullable Shell notifiedShell;
    private @Nullable Shell currentShell;

    private static final Logger2 log = Log.getLogger("q.swt.shellActivation");

    ShellActivationTracker(@NotNull Display display) {
        listeners = new ArrayList<>();
        this.display = display;
        Listener listener = e -> {
            // Dispose filters fire for every widget on the display, so anything that is not a
            // Shell is ignored.
            if (!(e.widget instanceof Shell)) {
                return;
            }
            final var shell = (Shell) e.widget;
            if (e.type == SWT.Activate) {
                onShellActivated(shell);
            } else if (e.type == SWT.Deactivate) {
                onShellDeactivated(shell);
            } else if (e.type == SWT.Dispose) {
                onShellDisposed(shell);
            }
        };
        display.addFilter(SWT.Activate, listener);
        display.addFilter(SWT.Deactivate, listener);
        display.addFilter(SWT.Dispose, listener);
    }

    public void addListener(@NotNull ShellActivationListener listener) {
        Assertions.assertTrue(!listeners.contains(listener));
        listeners.add(listener);
    }

    public void removeListener(@NotNull ShellActivationListener listener) {
        Assertions.assertTrue(listeners.contains(listener));
        listeners.remove(listener);
    }

    /**
     * Returns the currently active shell, or null if no shell is active.
     */
    public @Nullable Shell getCurrentShell() {
        return currentShell;
    }

    private void onShellActivated(@NotNull Shell shell) {
        log.debug("shell activated " + describeShell(shell));
        currentShell = shell;
        notifyListeners();
    }

    private void onShellDeactivated(@NotNull Shell shell) {
        log.debug("shell deactivated " + describeShell(shell));
        // Deferred, so that Display.getActiveShell() reports the real activation status.
        display.asyncExec(() -> {
            log.debug("shell deactivated (2) " + describeShell(shell));
            var activeShell = display.getActiveShell();
            // If the deactivated shell still reports as active when the deferred task runs, it is
            // treated as no active shell.
            if (activeShell == shell) {
                activeShell = null;
            }
            currentShell = activeShell;
            notifyListeners();
        });
    }

    private void onShellDisposed(@NotNull Shell shell) {
        log.debug("shell disposed " + describeShell(shell));
        // Deferred like deactivation, so an Activate for another shell that arrives meanwhile wins
        // over the disposal.
        display.asyncExec(() -> {
            log.debug("shell disposed (2) " + describeShell(shell));
            if (currentShell != shell) {
                // another shell has been activated recently
                return;
            }
            currentShell = null;
            notifyListeners();
        });
    }

    private void notifyListeners() {
        // Listeners hear only real changes: with A reported and B current they get (A, B) and B
        // becomes the reported shell; a repeat call with B current only logs.
        if (notifiedShell != currentShell) {
            log.info("Activation change from " + describeShell(notifiedShell) +
                    " to " + describeShell(currentShell));
            for (ShellActivationListener listener : (List<ShellActivationListener>)listeners) {
                listener.shellActivationChanged(notifiedShell, currentShell);
            }
            notifiedShell = currentShell;
        }
        else if (notifiedShell != null) {
            log.info("Activation remains at " + describeShell(notifiedShell));
        }
    }

    /**
     * Uses the shell's ShellKeys key when there is one, else its toString plus an identity tag.
     */
    private String describeShell(@Nullable Shell shell) {
        if (shell == null) {
            return "null";
        }
        final var builder = new StringBuilder();
        final var shellKey = ShellKeys.getKey(shell);
        if (shellKey != null) {
            builder.append(shellKey);
        }
        else {
            builder.append(shell.toString());
            // shell toString element type does not give enough information when more than one shell
            // is running
            builder.append(DebugFlags.identityTag(shell));
        }
        return builder.toString();
    }

}
