/*
 * Base for the message-source actions on the commit panel. Executing an action calls supply with
 * the item itself as consumer. Each string the item accepts replaces the panel's current selection
 * and reactivates the editor.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public abstract class CommitMessageItem
extends Action
implements Consumer {
    private final CommitMessagePanel panel;

    protected abstract void supply(@NotNull Consumer consumer);

    public abstract void refresh();

    protected CommitMessageItem(@NotNull String title, @NotNull CommitMessagePanel commitMessagePanel) {
        super();
        this.panel = commitMessagePanel;
        this.setText(title);
    }

    @Override
    protected final void execute() {
        this.supply(this);
    }

    public final void applyText(@NotNull String string) {
        this.panel.setText(string);
        this.panel.refreshStatus();
    }

    @Override
    public void accept(@NotNull Object object) {
        // The cast expects suppliers to pass only strings; any other object throws
        // ClassCastException.
        this.applyText((String)object);
    }
}
