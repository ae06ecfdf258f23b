/*
 * One-shot display filter installed by ListAutoScrollDropEffect.dragLeave. On its first type-2000
 * event it clears the owner's filter field, removes itself and resets the scroll state, so a later
 * dragLeave can install a new one.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ScrollFilterListener implements Listener {
  final ListAutoScrollDropEffect owner;

  ScrollFilterListener(ListAutoScrollDropEffect owner) {
    this.owner = owner;
  }

  @Override
  public void handleEvent(Event event) {
    owner.filter = null;
    event.display.removeFilter(2000, this);
    owner.resetScrollState();
  }
}
