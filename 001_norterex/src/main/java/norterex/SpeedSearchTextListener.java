package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Listens to the text field of a speed search popup: leaving the field closes the popup, keys
 * navigate between matches, and every edit resizes the popup and searches again from the current
 * match.
 */
final class SpeedSearchTextListener implements Listener {
   private final SpeedSearch owner;

   SpeedSearchTextListener(SpeedSearch owner) {
      this.owner = owner;
   }

   @Override
   public void handleEvent(Event event) {
      switch (event.type) {
      case SWT.FocusOut:
         owner.hide();
         break;
      case SWT.KeyDown:
         owner.handleKey(event);
         break;
      case SWT.Modify:
         owner.resizePopup();
         // A step of 0 searches again from the current match instead of moving on to the next one.
         owner.moveSelection(0);
         break;
      // Only focus loss, key presses and edits are handled; any other event type does nothing.
      default:
         break;
      }
   }
}
