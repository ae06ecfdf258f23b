/*
 * Rewrites commit authors from the history view, with the menu keystroke supplied by the same
 * EditAuthorSupport that performs the edit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu action that hands selection checks and edits to EditAuthorSupport.
 */
public final class HistoryEditAuthorAction extends AbstractHistoryRewriteAction {
    private final EditAuthorSupport editor;

    public HistoryEditAuthorAction(@NotNull BranchNode3 node, @NotNull ActionContext2 context, @NotNull ActionOptions options, @NotNull RewriteCallback view) {
        super("Edit Author", node, context, options);
        editor = new EditAuthorSupport(context, options, view);
        // The support object needs this action to build its menu item, so it must exist before the
        // keystroke is set.
        setKeyStroke(editor.createMenuItem(this));
    }

    @Override
    protected boolean matchesCommit(@NotNull CommitSelection5 selection) {
        return editor.isEnabled(selection);
    }

    @Override
    protected void applyToCommit(@NotNull CommitSelection5 selection) {
        editor.run(selection);
    }
}
