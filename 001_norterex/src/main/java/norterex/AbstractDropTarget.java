/*
 * Turns commit-graph rows into drag items and works out which actions a drop of dragged commits
 * onto a target commit offers. createDraggableObjects wraps a row's ref labels and HEAD marker as
 * (action, row item) pairs, and falls back to the node itself. canDrop and drop both run
 * computeDropActions. That method collects the dragged commits and their shared branch state, then
 * appends rebase actions, dropPolicy actions and copy actions in that order, returning early when
 * a setting or the target rules out the later groups. Subclasses supply the graph through
 * resolveTarget and decide through isDraggable which targets accept a rebase.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDropTarget
implements RefFilterListener {
    private static final Logger2 log = Log.getLogger("norterex.log.dnd");
    /**
     * When set and allowSelfDrop is true, the dragged node itself is offered even if its row has
     * ref labels.
     */
    private static final BooleanProperty includeLocalProp = new DragRefDragsCommitOption();
    /**
     * When unset, a drop that produced any rebase actions stops before the copy actions are added.
     */
    private static final BooleanProperty keepSelectionProp = new AdvancedDropOntoAncestorsOption();
    static final BooleanProperty modifierProp = new MoveCommitConfirmationOption();
    private final ActionOptions context;
    final MoveSquashCommitAction viewModel;
    private final DropMenuBuilder dropPolicy;
    /**
     * Combined with includeLocalProp to decide whether the bare node is always one of the drag
     * items.
     */
    private final boolean allowSelfDrop;
    /**
     * May be null; it is only handed on to RebaseActionFactory when copy actions are built.
     */
    private final EnvironmentAction historyRecorder;

    protected AbstractDropTarget(@NotNull ActionOptions context, @NotNull MoveSquashCommitAction viewModel, @NotNull DropMenuBuilder dropPolicy, boolean allowSelfDrop, @Nullable EnvironmentAction historyRecorder) {
        this.context = context;
        this.viewModel = viewModel;
        this.dropPolicy = dropPolicy;
        this.allowSelfDrop = allowSelfDrop;
        this.historyRecorder = historyRecorder;
    }

    /**
     * A null graph makes every drop compute no actions, for both canDrop and drop.
     */
    @Nullable
    protected abstract CommitGraph resolveTarget(@NotNull RepoPaths repository);

    /**
     * Only targets that pass this check can receive a single commit moved by rebase.
     */
    protected abstract boolean isDraggable(@NotNull CommitNode node);

    /**
     * Each item is a NullablePair of what is dragged and the row item it came from, or null for
     * the bare node. Example: a row with one droppable symbolic ref yields one ref pair. A row
     * whose refs all fail the check yields an empty list unless allowSelfDrop and includeLocalProp
     * are both true. A row with no refs and no HEAD marker yields just the node.
     */
    @NotNull
    public final List createDraggableObjects(@NotNull CommitNode node, int column) {
        Sha1Digest sha1 = node.getCommitId();
        // A node without a commit id cannot be dragged at all.
        if (sha1 == null) {
            return Collections.emptyList();
        }
        BranchState2 branchState = node.getBranchState();
        ArrayList refPairs = new ArrayList();
        HashSet resolvedRefs = new HashSet();
        for (GraphRowItem holder : node.getLayoutInfo().buildItems(column)) {
            Object data = holder.getData();
            if (data instanceof BranchRow) {
                BranchRow branchRow = (BranchRow)data;
                CommitRef3 ref = branchRow.getRef();
                // Only droppable refs that point at this row's own commit become drag items; other
                // refs are remembered so the node itself is not offered.
                if (this.dropPolicy.isDropTarget(ref) && branchRow.isSymbolic()) {
                    refPairs.add(new NullablePair(RefDropAction.of(sha1, ref, branchState), holder));
                    continue;
                }
                resolvedRefs.add(ref);
                continue;
            }
            // The HEAD marker is matched by identity with the string literal; it becomes a
            // branch-state action with no ref.
            if ("HEAD" != data) continue;
            refPairs.add(new NullablePair(RefDropAction.ofBranch(branchState), holder));
        }
        // && binds tighter than ||, so the node is added when the row gave nothing, or when self
        // drops are allowed and the option is on.
        if (refPairs.isEmpty() && resolvedRefs.isEmpty() || this.allowSelfDrop && AbstractDropTarget.includeLocalProp.getValueSynchronized()) {
            refPairs.add(new NullablePair(node, null));
        }
        return refPairs;
    }

    /**
     * Builds the full action list with isDrop false, so nothing is logged, and only tests whether
     * the list is non-empty.
     */
    protected boolean canDrop(@NotNull List dragged, @NotNull List dropActions, @NotNull CommitNode targetNode, boolean resolveActions, @NotNull RepositoryInfo snapshot, @NotNull ActionContext3 source) {
        return this.computeDropActions(dragged, dropActions, targetNode, resolveActions, snapshot, source, false).size() > 0;
    }

    /**
     * Runs the same computation as canDrop, but hands the resulting list, possibly empty, to the
     * drop menu.
     */
    protected void drop(@NotNull List dragged, @NotNull List dropActions, @NotNull CommitNode targetNode, boolean collectReferences, @NotNull RepositoryInfo snapshot, @NotNull ActionContext3 source) {
        this.dropPolicy.showDropMenu(this.computeDropActions(dragged, dropActions, targetNode, collectReferences, snapshot, source, true));
    }

    /**
     * Maps a drop-action entry to its ref: the HEAD marker to CommitRef3.HEAD, a branch row to its
     * ref, and a ref to itself; anything else gives null and is skipped by the caller.
     */
    @Nullable
    protected CommitRef3 toRef(Object entry) {
        if ("HEAD" == entry) {
            return CommitRef3.HEAD;
        }
        if (entry instanceof BranchRow) {
            BranchRow row = (BranchRow)entry;
            return row.getRef();
        }
        if (entry instanceof CommitRef3) {
            CommitRef3 ref = (CommitRef3)entry;
            return ref;
        }
        return null;
    }

    /**
     * With collectReferences true only the rebase group is returned; otherwise the list grows
     * stage by stage, and each later stage can be cut off. Early returns hand back immutable empty
     * lists, so callers must not add to the result.
     */
    private List computeDropActions(List dropData, List dropActions, CommitNode targetNode, boolean collectReferences, @NotNull RepositoryInfo snapshot, @NotNull ActionContext3 source, boolean isDrop) {
        if (isDrop) {
            log.debug("Dropping " + dropData + " onto " + targetNode + " (dropObjects=" + dropActions + ")");
        }
        CommitGraph target = this.resolveTarget(snapshot);
        if (target == null) {
            return Collections.emptyList();
        }
        // Any repository state other than NORMAL disables all drop actions.
        if (snapshot.getRepoState() != RepositoryState.NORMAL) {
            return Collections.emptyList();
        }
        boolean showAdvanced = this.context.getGraphSettings().isAllowCommandsOnSpecialCommits();
        ArrayList draggedNodes = new ArrayList();
        BranchState2 dragState = null;
        // Items may arrive wrapped in a GraphRowItem; anything that is not a CommitNode after
        // unwrapping is ignored. At the first node whose branch state differs from the first
        // node's, dragState becomes null and the loop stops, so draggedNodes then holds only the
        // nodes up to and including that one.
        for (Object item : dropData) {
            GraphRowItem holder;
            Object object = item;
            if (object instanceof GraphRowItem) {
                holder = (GraphRowItem)object;
                object = holder.getData();
            }
            if (!(object instanceof CommitNode)) continue;
            CommitNode draggedNode = (CommitNode)object;
            draggedNodes.add(draggedNode);
            BranchState2 state = draggedNode.getBranchState();
            if (dragState == null) {
                dragState = state;
                continue;
            }
            if (Objects.equals(state, dragState)) continue;
            dragState = null;
            break;
        }
        // Mixed or unresolved branch states fall back to BranchState2.EMPTY, which the rebase and
        // copy stages then compare against the target.
        BranchState2 targetState = BranchState2.isResolved(dragState, true) ? dragState : BranchState2.EMPTY;
        ArrayList actions = new ArrayList();
        List rebaseActions = this.computeRebaseActions(targetNode, draggedNodes, targetState, collectReferences, snapshot, source);
        boolean hasRebaseAction = false;
        // A null result means the rebase stage did not apply. An empty list still sets
        // hasRebaseAction, which matters for the keepSelectionProp check below.
        if (rebaseActions != null) {
            actions.addAll(rebaseActions);
            hasRebaseAction = true;
        }
        if (collectReferences) {
            return actions;
        }
        CommitRef3 selectedRef = null;
        // The last entry that yields a ref wins; meta refs count only when commands on special
        // commits are allowed.
        for (Object value : dropActions) {
            CommitRef3 ref = this.toRef(value);
            if (ref == null) continue;
            if (CommitRef3.isMetaRef(ref) && !showAdvanced) continue;
            selectedRef = ref;
        }
        // Outside advanced mode, stash targets, targets with an enabled filter, or excluded from
        // the selection accept only the rebase actions.
        if (!showAdvanced) {
            Object value = targetNode.getCommitRef();
            if (value != null) {
                return actions;
            }
            if ((value = targetNode.getExtra()) != null && ((BranchFilter)value).isEnabled()) {
                return actions;
            }
            if (LogWindowSelection.hasBinaryPaths(targetNode)) {
                return actions;
            }
        }
        Sha1Digest targetSha1 = targetNode.getCommitId();
        if (targetSha1 != null) {
            // isHead is true only when the chosen ref equals the repository's current head.
            boolean isHead = selectedRef != null && Objects.equals(snapshot.getHead(), selectedRef);
            Object context3 = new DropTargetInfo(targetSha1, selectedRef, targetNode.getBranchState(), isHead);
            actions.addAll(this.dropPolicy.buildActions(dropData, (DropTargetInfo)context3, snapshot, source));
        }
        if (hasRebaseAction && !AbstractDropTarget.keepSelectionProp.getValueSynchronized()) {
            return actions;
        }
        // No copy actions are added when the graph's head commit is reached by walking parents
        // from the target.
        CommitNode selectedCommit = target.getHead();
        if (selectedCommit != null && AbstractDropTarget.isAncestor(targetNode, selectedCommit)) {
            return actions;
        }
        actions.addAll(this.computeCopyActions(draggedNodes, targetState, targetNode, selectedRef, snapshot, source));
        return actions;
    }

    /**
     * Returns null when a precondition fails: drops not allowed, target not draggable, branch
     * states differ, not exactly one dragged commit, the dragged commit not OK, or the target not
     * rebaseable. Returns a single MoveCommitAction when a new base is found, and an empty list
     * otherwise. With collectReferences the move check is used and its Boolean result becomes a
     * constructor flag; otherwise the swap check is used with both flags true.
     */
    @Nullable
    private List computeRebaseActions(CommitNode targetNode, List commitsToMove, @NotNull BranchState2 commitsToMoveBranchState, boolean collectReferences, @NotNull RepositoryInfo snapshot, ActionContext3 source) {
        CommitNode newBaseNode;
        if (!DropMenuBuilder.isDropAllowed(snapshot, false)) {
            return null;
        }
        if (!this.isDraggable(targetNode)) {
            return null;
        }
        if (!BranchState2.isSame(commitsToMoveBranchState, targetNode.getBranchState())) {
            return null;
        }
        if (commitsToMove.size() != 1) {
            return null;
        }
        CommitNode targetNodeToMove = (CommitNode)commitsToMove.getFirst();
        if (targetNodeToMove.getTagging() != ModifyBlocker.OK) {
            return null;
        }
        if (!AbstractDropTarget.isRebaseable(targetNode)) {
            return null;
        }
        if (collectReferences) {
            CacheKey moveData = CommitMoveChecker.checkMove(commitsToMove, targetNode, new CommitListAdapter(this, snapshot));
            newBaseNode = (CommitNode)moveData.first;
            if (newBaseNode != null) {
                return Collections.singletonList(new MoveCommitAction(this, targetNodeToMove, newBaseNode, Assertions.requireNotNull((Boolean)moveData.second), false, snapshot, source));
            }
        } else {
            newBaseNode = (CommitNode)CommitMoveChecker.checkSwap(commitsToMove, targetNode, new CommitListAdapter(this, snapshot)).first;
            if (newBaseNode != null) {
                return Collections.singletonList(new MoveCommitAction(this, targetNodeToMove, newBaseNode, true, true, snapshot, source));
            }
        }
        return Collections.emptyList();
    }

    /**
     * Returns dropPolicy's copy actions for the target plus, in narrow cases, actions from
     * RebaseActionFactory; any failed check returns an empty list.
     */
    private Collection computeCopyActions(@NotNull List commitsToCopy, @NotNull BranchState2 commitsToCopyBranchState, @NotNull CommitNode targetNode, @Nullable CommitRef3 preferredRef, @NotNull RepositoryInfo snapshot, @NotNull ActionContext3 source) {
        if (!DropMenuBuilder.isDropAllowed(snapshot, false)) {
            return Collections.emptyList();
        }
        CommitGraph target = this.resolveTarget(snapshot);
        if (target == null) {
            return Collections.emptyList();
        }
        // Outside advanced mode, any dragged stash commit or commit with an enabled filter blocks
        // copying.
        for (CommitNode commitToCopy : (List<CommitNode>) commitsToCopy) {
            if (this.context.getGraphSettings().isAllowCommandsOnSpecialCommits()) continue;
            Object commitToMovePart = commitToCopy.getCommitRef();
            if (commitToMovePart != null) {
                return Collections.emptyList();
            }
            commitToMovePart = commitToCopy.getExtra();
            if (commitToMovePart == null || !((BranchFilter)commitToMovePart).isEnabled()) continue;
            return Collections.emptyList();
        }
        // Every dragged commit must have a commit id; a single one without an id aborts the copy
        // stage.
        for (CommitNode commitToMove : (List<CommitNode>) commitsToCopy) {
            if (commitToMove.getCommitId() != null) continue;
            return Collections.emptyList();
        }
        Sha1Digest targetSha1 = targetNode.getCommitId();
        if (targetSha1 == null) {
            return Collections.emptyList();
        }
        // A preferred ref is used only if it is a branch; otherwise the single head found on the
        // target node is used, which may be null.
        CommitRef3 selectedRef = preferredRef != null && preferredRef.isBranch() ? preferredRef : CommitNode.findUniqueHead(targetNode);
        boolean isHead = selectedRef != null && Objects.equals(snapshot.getHead(), selectedRef);
        BranchState2 targetBranchState = targetNode.getBranchState();
        DropTargetInfo context3 = new DropTargetInfo(targetSha1, selectedRef, targetBranchState, isHead);
        ArrayList actions = new ArrayList(this.dropPolicy.buildDropActions(commitsToCopy, context3, snapshot, source));
        // Extra rebase actions need a commit count accepted by RangeUtils.isInRange with bounds 1
        // and 2, the target not among the copied commits, and matching branch states.
        if (RangeUtils.isInRange(1L, commitsToCopy.size(), 2L) && !CommitNode.keySetOf((Collection)commitsToCopy).contains(targetSha1) && BranchState2.isSame(commitsToCopyBranchState, targetBranchState)) {
            actions.addAll(new RebaseActionFactory(commitsToCopy, targetNode, target, snapshot, source, this.context, this.historyRecorder).createActions());
        }
        return actions;
    }

    /**
     * Breadth-first walk over parents from node that returns true once ancestorNode is dequeued.
     * It ends with false as soon as a dequeued node's position exceeds ancestorNode's. The visited
     * set keeps merge parents reached by several paths from being queued twice.
     */
    private static boolean isAncestor(@NotNull CommitNode node, @NotNull CommitNode ancestorNode) {
        HashSet visited = new HashSet();
        ArrayList scheduledVisits = new ArrayList();
        scheduledVisits.add(node);
        visited.add(node);
        while (scheduledVisits.size() > 0) {
            CommitNode currentNode = (CommitNode)scheduledVisits.removeFirst();
            if (currentNode.getPosition() > ancestorNode.getPosition()) {
                return false;
            }
            if (currentNode == ancestorNode) {
                return true;
            }
            for (CommitNode parent : (List<CommitNode>) currentNode.getParents()) {
                if (!visited.add(parent)) continue;
                scheduledVisits.add(parent);
            }
        }
        return false;
    }

    /**
     * Besides OK, which the dragged commit itself must have, a target also passes with the
     * MERGE_COMMIT_OR_BELOW or NOT_GIT_FLOW_BRANCH blocker.
     */
    static boolean isRebaseable(CommitNode node) {
        ModifyBlocker blocker = node.getTagging();
        return blocker == ModifyBlocker.OK || blocker == ModifyBlocker.MERGE_COMMIT_OR_BELOW || blocker == ModifyBlocker.NOT_GIT_FLOW_BRANCH;
    }

    /**
     * Untyped entry point from the listener interface; the selection must be a CommitNode,
     * otherwise the cast throws ClassCastException.
     */
    @Override
    @NotNull
    public List createDraggableObjects(@NotNull Object selection, int clientWidth) {
        return this.createDraggableObjects((CommitNode)selection, clientWidth);
    }
}
