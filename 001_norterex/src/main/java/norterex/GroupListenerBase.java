/*
 * An Action tied to one TextPane that works on the editor active there. It is enabled only while
 * the inherited check passes and matchesItem accepts that editor, and execute hands the editor to
 * processItem. refreshGroup subscribes to the pane, so each later group change calls refreshState.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class GroupListenerBase extends Action implements GroupChangeListener {
    private final TextPane group;

    protected abstract boolean matchesItem(TextEditor item);
    protected abstract void processItem(TextEditor item);

    protected GroupListenerBase(@NotNull TextPane group) {
        this.group = group;
    }

    @Override
    public final void notifyGroupChanged(TextPane pane) {
        refreshState();
    }

    @Override
    protected final boolean isEnabled() {
        boolean oldValid = super.isEnabled();
        // The inherited check runs first, so matchesItem is never consulted while it is false.
        if (!oldValid) {
            return false;
        }

        TextEditor activeEditor = group.getActiveEditor();
        return activeEditor != null && matchesItem(activeEditor);
    }

    @Override
    public final void execute() {
        TextEditor activeEditor = group.getActiveEditor();
        if (activeEditor == null) {
            return;
        }

        processItem(activeEditor);
    }

    protected final void refreshGroup() {
        group.addGroupListener(this);
        refreshState();
    }
}
