/*
 * Runs a given action when an incoming SWT event passes a fixed event filter and the owner's
 * commit message is empty at that moment.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ActionOnEventListener implements Listener {
    private final ControlLayout eventFilter;
    final Runnable action;
    final CommitMessageModel owner;

    ActionOnEventListener(CommitMessageModel owner, Runnable action) {
        this.owner = owner;
        this.action = action;
        // The filter is built once here and is consulted for every event in handleEvent.
        this.eventFilter = ControlLayout.create(0, 16777217);
    }

    @Override
    public void handleEvent(Event event) {
        if (this.eventFilter.matches(event) && this.owner.getMessage().isEmpty()) {
            this.action.run();
        }

    }
}
