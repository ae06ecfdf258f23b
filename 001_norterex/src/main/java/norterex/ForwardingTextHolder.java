/*
 * Adapts a TextHolder to the CommitTextHolder interface by passing reads and writes of the commit
 * message, with the keepFocus flag, straight to the delegate.
 */
package norterex;

import lombok.val;

import org.jetbrains.annotations.NotNull;

class ForwardingTextHolder implements CommitTextHolder {

    final TextHolder delegate;

    ForwardingTextHolder(AiCommitMessageManager presenter,
                         TextHolder holder) {
        this.delegate = holder;
    }

    @Override
    public @NotNull CommitMessage getMessage() {
        val text = delegate.getText();
        return text;
    }

    @Override
    public void setMessage(@NotNull CommitMessage text, boolean keepFocus) {
        delegate.setText(text, keepFocus);
    }
}
