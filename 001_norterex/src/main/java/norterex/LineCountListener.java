/*
 * Runs an action whenever the owner's text line count differs from the last count seen, and
 * ignores events that leave it unchanged.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class LineCountListener implements Listener {
    private int lastLineCount;
    final Runnable action;
    final CommitMessageModel owner;

    LineCountListener(CommitMessageModel owner, Runnable action) {
        this.owner = owner;
        this.action = action;
        // The baseline is taken at construction, so an event before any line change doesn't fire.
        // For example, going from 3 lines to 4 fires once, and a further event at 4 doesn't.
        this.lastLineCount = owner.text.getLineCount();
    }

    @Override
    public void handleEvent(Event event) {
        int lineCount = this.owner.text.getLineCount();
        if (lineCount != this.lastLineCount) {
            this.lastLineCount = lineCount;
            this.action.run();
        }

    }
}
