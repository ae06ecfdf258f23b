package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action of a compare view's panel that works at the caret of one side; it is enabled while
 * there is something to do at the caret.
 */
abstract class ScrollSyncTask extends Action {
    private final SidePane pane;

    protected ScrollSyncTask(@NotNull ActionEvent actionEvent, @NotNull SidePane pane, @NotNull ManagedPanel managedPanel) {
        this.pane = pane;
        setActionId(actionEvent);
        managedPanel.getContainer().add(this);
    }

    /**
     * The work at the given line and column, or null when there is none.
     */
    @Nullable
    protected abstract Runnable createRunnable(int line, int column);

    @Override
    protected boolean isEnabled() {
        // createRunnable is called here to decide enabling and again in execute. Work belongs only
        // in the returned runnable.
        return createRunnableAtCaret() != null;
    }

    @Override
    protected void execute() {
        Runnable runnable = createRunnableAtCaret();
        if (runnable != null) {
            runnable.run();
        }
    }

    @Nullable
    private Runnable createRunnableAtCaret() {
        int line = pane.getCaretLine();
        // The column is the caret offset minus the line start: caret at 57 on a line starting at
        // 50 gives column 7.
        return createRunnable(line, pane.getCaretOffset() - pane.getLineStartOffset(line));
    }
}
