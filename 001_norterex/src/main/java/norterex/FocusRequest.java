/*
 * Moves keyboard focus to a control: at once when its shell is the scheduler's current shell, or
 * later when that shell raises event type 26. A deferred request is a FocusRequest stored under
 * the "activationListener" key in the shell's data and also registered as the shell's listener.
 * There is at most one per shell, and a second request only changes its target. When the event
 * fires, the handler removes itself from both places and focuses the target unless the target was
 * disposed in the meantime.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class FocusRequest implements Listener {
   private static final Logger2 log = Log.getLogger("q.focus");
   private Control focusTarget;

   public static void requestFocus(@NotNull Control widget) {
      if(widget == null) {
         $$$reportNull$$$0(0);
      }

      // The thread check runs before any widget is touched.
      DisplayManager.checkSwtThread();
      // Nothing is done when the widget already holds focus.
      if(widget.getDisplay().getFocusControl() != widget) {
         Shell activeShell = DisplayManager.getScheduler().getCurrentShell();
         Shell shell = widget.getShell();
         if(activeShell == shell) {
            log.debug("Shell is already active - set focus to " + widget);
            widget.setFocus();
         } else {
            // inactive shell: focus is set once the shell gets activated
            log.info("Requesting focus in inactive shell " + shell + " to " + widget);
            Object data = shell.getData("activationListener");
            // Any other object stored under the same key is treated as a bug instead of letting
            // the cast below fail.
            if(data != null && !(data instanceof FocusRequest)) {
               throw new BugException("unexpected listener");
            }

            FocusRequest pending = (FocusRequest)data;
            if(pending != null) {
               log.info("Focus request alread pending for " + shell);
               // The latest request wins; the pending handler is reused, so only one listener
               // stays attached to the shell.
               pending.focusTarget = widget;
            } else {
               FocusRequest handler = new FocusRequest(widget);
               shell.setData("activationListener", handler);
               shell.addListener(26, handler);
            }

         }
      }
   }

   private FocusRequest(@NotNull Control focusTarget) {
      if(focusTarget == null) {
         $$$reportNull$$$0(1);
      }

      this.focusTarget = focusTarget;
   }

   @Override
   public void handleEvent(Event event) {
      Shell shell = (Shell)event.widget;
      // Clearing the data and removing the listener first makes the handler fire only once, so a
      // later request installs a fresh one.
      shell.setData("activationListener", null);
      shell.removeListener(26, this);
      // The target may have been disposed while the shell was inactive.
      if(!this.focusTarget.isDisposed()) {
         log.info("Shell " + shell + " became active, requesting focus to " + this.focusTarget);
         this.focusTarget.setFocus();
      }
   }

   private static void $$$reportNull$$$0(int index) {
      String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
      throw new IllegalArgumentException(message);
   }
}
