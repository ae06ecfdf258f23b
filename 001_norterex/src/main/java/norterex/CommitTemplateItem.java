/*
 * Message source holding a fixed template text, which it hands to the consumer unchanged; it
 * starts in the off state and has nothing to refresh.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class CommitTemplateItem
extends CommitMessageItem {
    final String text;

    CommitTemplateItem(CommitMessagePanel commitMessagePanel, String title, CommitMessagePanel target, String text) {
        super(title, target);
        this.text = text;
        this.setState(ActionState.off);
    }

    @Override
    protected void supply(@NotNull Consumer consumer) {
        consumer.accept(this.text);
    }

    @Override
    public void refresh() {
    }
}
