/*
 * Menu action that copies the selected commits to the clipboard, as either their subject lines or
 * their abbreviated ids. The two static factories fix the mode once, and enablement and execution
 * both read the same selection through getSelectionData.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommitCopyAction extends AbstractRepositoryItem {
    /**
     * True copies subjects, false copies abbreviated commit ids; it is set only by the factory
     * used.
     */
    private final boolean copyMessages;

    public static Action createMessageCopy(@NotNull BranchNode3 node, @NotNull ActionContext2 context,
                                           @NotNull ActionOptions options) {
        return new CommitCopyAction(node, true, context, options);
    }

    public static Action createIdCopy(@NotNull BranchNode3 node, @NotNull ActionContext2 context,
                                      @NotNull ActionOptions options) {
        return new CommitCopyAction(node, false, context, options);
    }

    private CommitCopyAction(@NotNull BranchNode3 node, boolean isMessage, @NotNull ActionContext2 context,
                             @NotNull ActionOptions options) {
        super(node, context, options);
        this.copyMessages = isMessage;
        // Runs after copyMessages is assigned, so any setup that reads state sees the final mode.
        initialize();
    }

    @Override
    protected boolean isAlwaysEnabled() {
        return true;
    }

    protected boolean hasCopyableCommits(@NotNull BranchNode3 node) {
        return CommitTextCopier.hasCommits(getSelectionData(node));
    }

    /**
     * The node is expected to be the same component whose enablement was checked, so the selection
     * normally holds at least one commit.
     */
    protected void copySelected(@NotNull BranchNode3 node) {
        CommitTextCopier.copyCommits(getSelectionData(node), copyMessages, options);
    }

    @NotNull
    private CommitSelection5 getSelectionData(@NotNull BranchNode3 node) {
        // Passing true here matches the selection read in JournalCheckoutAction, so both actions
        // see the same commits.
        CommitSelection5 data = node.getDiff(true);
        return data;
    }

    @Override
    protected boolean isEnabled(@NotNull CommandAwareComponent comp) {
        // The cast requires every component offered to this action to be a BranchNode3; anything
        // else throws ClassCastException.
        return hasCopyableCommits((BranchNode3) comp);
    }

    @Override
    protected void perform(@NotNull Object selectedItem) {
        copySelected((BranchNode3) selectedItem);
    }
}
