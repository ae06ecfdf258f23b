/*
 * Keeps a static list of shells, most recent first, and uses it when the display raises event type
 * 26, which it logs as a dock icon click. bringToFront moves a shell to the head of the list and
 * removeShell drops it. The installed listener walks the list, reactivates the first shell that is
 * not disposed and prunes disposed ones on the way. A new window is created only when no live
 * shell is found in the list and the display has no shells at all.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class DockActivation {
    private static final Logger2 log = Log.getLogger("dock.listener");
    // most recently activated shell first
    private static final List activeShells = new ArrayList<>();

    public static void bringToFront(@NotNull Shell shell) {
        if (shell == null) {
            $$$reportNull$$$0(0);
        }

        // Removing before inserting at index 0 keeps each shell in the list at most once; for
        // example, with [A, B], bringToFront(B) gives [B, A].
        activeShells.remove(shell);
        activeShells.add(0, shell);
    }

    public static void removeShell(@NotNull Shell shell) {
        if (shell == null) {
            $$$reportNull$$$0(1);
        }

        activeShells.remove(shell);
    }

    public static void installDockListener(@NotNull final Display display, @NotNull final Runnable createNewWindow) {
        if (display == null) {
            $$$reportNull$$$0(2);
        }

        if (createNewWindow == null) {
            $$$reportNull$$$0(3);
        }

        // Reactivates the most recent live shell; opens a new window only if no shell exists
        display.addListener(26, (event) -> {
            log.info("Dock icon clicked");
            Iterator iterator = activeShells.iterator();
            while (iterator.hasNext()) {
                Shell shell = (Shell)iterator.next();
                if (!shell.isDisposed()) {
                    shell.setMinimized(false);
                    shell.forceActive();
                    // Setting doit to false marks the event as handled once a shell has been
                    // restored and activated.
                    event.doit = false;
                    return;
                }

                // Disposed entries are removed through the iterator, so the loop continues without
                // a ConcurrentModificationException, and each removal is logged with a stack
                // trace.
                iterator.remove();
                log.error("Shell is already disposed", new Throwable());
            }

            // Shells that were never passed to bringToFront still exist here, and they also
            // prevent a new window from being created.
            if (display.getShells().length > 0) {
                event.doit = false;
            } else {
                event.doit = true;
                createNewWindow.run();
            }
        });
    }

    private static void $$$reportNull$$$0(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 3:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
                break;
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
