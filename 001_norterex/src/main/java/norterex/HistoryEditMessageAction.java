/*
 * Menu action that edits a commit message in the history view. A locked commit goes through the
 * last-commit message editor on its repository. Any other commit goes to a MessageEditor, which
 * submits a rewrite task through the action's command context. The locked check also feeds
 * overrideFor, so enablement and the chosen path agree.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HistoryEditMessageAction extends AbstractHistoryRewriteAction {
    private final EditMessageSupport messageEditor;

    public HistoryEditMessageAction(@NotNull BranchNode3 node, @NotNull ActionContext2 context, @NotNull ActionOptions options, @NotNull RewriteCallback view) {
        super("Edit Message", node, context, options);

        // The first element of the options' editor pair is used for window placement.
        messageEditor = new MessageEditor(this, view, options.getEditorPair().getFirst(), context, options);
        // The keystroke comes from the editor's menu setup, so setShortcut below is a deliberate
        // no-op.
        super.setKeyStroke(messageEditor.configureMenu(this));
    }

    @Override
    public void setShortcut(@Nullable ControlLayout layout) {

    }

    @Override
    protected boolean matchesCommit(@NotNull CommitSelection5 data) {
        return data.getSelectedCommit() != null;
    }

    @Override
    protected void applyToCommit(@NotNull CommitSelection5 data) {
        final GraphCommit node = data.getSelectedCommit();
        if (node == null)
            return;

        // Locked commits take a separate path and return early, so messageEditor never sees them.
        if (node.isLocked()) {
            final RepositoryInfo rep = node.getRepository();
            final LogMessageSelector selector = new LogMessageSelector(rep, context.getCacheProvider(), options);
            EditLastCommitMessage.start(
                    rep, context, selector,
                    options);
            return;
        }

        messageEditor.edit(node, context.getShellScope());
    }

    @Override
    protected @Nullable Boolean overrideFor(@NotNull CommitSelection5 data) {
        return EditMessageSupport.checkLocked(data);
    }

}
