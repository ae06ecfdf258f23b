package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"Convert2Diamond"})
class BranchBrowserCheckState extends SelectionActions {
    final SelectionState checkState;
    final ContentSink owner;

    BranchBrowserCheckState(ContentSink browser, SelectionState state) {
        owner = browser;
        checkState = state;
    }

    /** @return All nodes of the tree that the selection state accepts. */
    @Override
    protected Collection getSelectedItems() {
        // collectAllNodes returns a fresh list, so removing non-checkable nodes does not affect
        // the tree.
        final List list = owner.collectAllNodes();
        list.removeIf((Predicate<BranchTreeNode>)node -> !isSelectable(node));
        return list;
    }

    /** @return The selected nodes of the tree. */
    @Override
    protected Collection getAllItems() {
        return owner.tree.getSelectedNodes();
    }

    /**
     * @param node to check it against the {@link SelectionState}.
     */
    protected boolean isBranchChecked(@NotNull BranchTreeNode node) {
        // This reports the node's current state, whereas isSelectable asks whether the node can be
        // checked at all.
        return checkState.getState(node).isTrue();
    }

    /**
     * @return {@code true} if the given node is selectable i.e.
     * can be checked by the {@link SelectionState}.
     */
    protected boolean isSelectable(@NotNull BranchTreeNode node) {
        return checkState.isChecked(node);
    }

    /**
     * Updates the selection state of the given {@code node}.
     */
    protected void toggleBranch(@NotNull BranchTreeNode node) {
        checkState.setState(node);
    }

    /**
     * Causes redrawing of SWT tree.
     */
    @Override
    protected void notifySelected(@NotNull Set changedNodes) {
        // The whole tree is redrawn, regardless of which nodes changed.
        owner.tree.getTree().redraw();
    }

    // No batching is needed, because each toggle only updates the selection state and the redraw
    // happens afterwards.
    @Override
    protected void beginBatch() {
    }

    @Override
    protected void endBatch() {
    }

    /** @see #toggleBranch(BranchTreeNode) */
    @Override
    protected void select(@NotNull Object node) {
        toggleBranch((BranchTreeNode)node);
    }

    /** @see #isBranchChecked(BranchTreeNode) */
    @Override
    protected boolean isSelected(@NotNull Object node) {
        return isBranchChecked((BranchTreeNode)node);
    }

    /** @see #isSelectable(BranchTreeNode) */
    @Override
    protected boolean isSelectable(@NotNull Object node) {
        return isSelectable((BranchTreeNode)node);
    }

}
