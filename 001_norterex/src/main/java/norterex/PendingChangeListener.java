/*
 * Records user edits of a StyledText into its StyledTextUndoTarget. textChanging captures the
 * replaced text while it still exists and queues a recordChange call, which textChanged runs once
 * the content has changed.
 */
package norterex;

import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.jetbrains.annotations.Nullable;

class PendingChangeListener implements TextChangeListener {
    final StyledTextUndoTarget owner;

    @Nullable
    private Runnable pendingChange;

    PendingChangeListener(StyledTextUndoTarget owner) {
        this.owner = owner;
    }

    @Override
    public void textChanging(TextChangingEvent event) {
        // Edits applied by the undo target itself, and changes that replace nothing with nothing,
        // are not recorded.
        if (!this.owner.applyingEdit && event.replaceCharCount + event.newCharCount != 0) {
            int start = event.start;
            int length = event.newCharCount;
            String oldText = ((StyledTextContent)event.getSource()).getTextRange(start, event.replaceCharCount);

            this.pendingChange = () -> {
                this.owner.recordChange(start, length, oldText);
            };
        }
    }

    @Override
    public void textChanged(TextChangedEvent event) {
        if (this.pendingChange != null) {
            this.pendingChange.run();
            this.pendingChange = null;
        }
    }

    @Override
    public void textSet(TextChangedEvent event) {
    }
}
