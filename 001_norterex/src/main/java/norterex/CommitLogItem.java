/*
 * Message source that fills the commit message from the log. Running it asks the panel's log
 * selector to commit a choice to the consumer, which is this item. The text it delivers then
 * replaces the panel's selection.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class CommitLogItem
extends CommitMessageItem {
    final CommitMessagePanel panel;

    CommitLogItem(CommitMessagePanel commitMessagePanel, String title, CommitMessagePanel target) {
        super(title, target);
        this.panel = commitMessagePanel;
    }

    @Override
    protected void supply(@NotNull Consumer consumer) {
        // logSource is nullable on the panel, but the panel creates this item only when a log
        // source exists.
        this.panel.logSource.commit(this.panel.context, consumer);
    }

    @Override
    public void refresh() {
    }
}
