/*
 * Commit nodes of the graph, which add an array of parent links to CommitNode. Nodes from create
 * or copy have no parents until initialize or copyInto sets them, and getParentList throws until
 * then; createMissing builds a parentless placeholder for a ref.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphCommitNode extends CommitNode {
	private GraphParent[] parents;

	public static GraphCommitNode create(@NotNull Sha1Digest id, int index, boolean shallow, PushState pushState, @Nullable CommitSyncStatus syncStatus, boolean matchesFilter, boolean fetchRequired) {
		if (id == null) {
			nullCheckFailed(0);
		}
		return new GraphCommitNode(id, index, null, shallow, pushState, syncStatus, matchesFilter, fetchRequired);
	}

	/**
	 * Placeholder with no id and index -1, holding the ref name and reset mode; its empty parents
	 * array lets getParentList succeed without initialize.
	 */
	public static GraphCommitNode createMissing(@NotNull String refName, @NotNull ResetMode resetMode) {
		if (refName == null) {
			nullCheckFailed(1);
		}
		if (resetMode == null) {
			nullCheckFailed(2);
		}
		GraphCommitNode graphCommitNode = new GraphCommitNode(null, -1, new ResetEntry(refName, resetMode), true, PushState.pushable, null, false, false);
		graphCommitNode.parents = new GraphParent[0];
		resetStatus(graphCommitNode);
		return graphCommitNode;
	}

	/**
	 * Copies like copy but takes the fourth constructor flag from flag, shares the same parents
	 * array and copies state through copyStateFrom.
	 */
	public static GraphCommitNode copyWithFlag(@NotNull GraphCommitNode node, boolean flag) {
		if (node == null) {
			nullCheckFailed(3);
		}
		GraphCommitNode commitNode = new GraphCommitNode((Sha1Digest) node.getId(), node.getIndex(), node.getLabelSource(), flag,
			node.getKind(), node.getMeta(), node.isSelectable(), node.isHead());
		commitNode.parents = node.parents;
		copyStateFrom(commitNode, node);
		return commitNode;
	}

	/**
	 * Copies only the constructor fields; parents stay null and no state is taken over.
	 */
	public static GraphCommitNode copy(@NotNull GraphCommitNode node) {
		if (node == null) {
			nullCheckFailed(4);
		}
		GraphCommitNode commitNode = new GraphCommitNode((Sha1Digest) node.getId(), node.getIndex(), node.getLabelSource(), node.isPrimary(),
			node.getKind(), node.getMeta(), node.isSelectable(), node.isHead());
		return commitNode;
	}

	/**
	 * Shares the parents array, then copies the rest through CommitNode.copyInto.
	 */
	public static void copyInto(GraphCommitNode node, GraphCommitNode copy, Map map) {
		copy.parents = node.parents;
		CommitNode.copyInto(node, copy, map);
	}

	private GraphCommitNode(@Nullable Sha1Digest id, int index, @Nullable ResetEntry resetEntry, boolean shallow, @NotNull PushState pushState, @Nullable CommitSyncStatus syncStatus, boolean matchesFilter, boolean fetchRequired) {
		if (pushState == null) {
			nullCheckFailed(5);
		}
		super(id, index, resetEntry, shallow, pushState, syncStatus, matchesFilter, fetchRequired);
	}

	@NotNull
	public List getParentList() {
		if (this.parents == null) {
			String errorMessage = "commitIndex=" + this.getIndex() + ",shallow=" + this.isSelectable() + ",commit="
				+ (this.getInfo() != null);
			throw new LocalizedException(errorMessage, errorMessage + ";id=" + this.getId());
		}
		// List.of gives an unmodifiable list and rejects null elements, so every slot of parents
		// must hold a value.
		List<GraphParent> parentList = List.of(this.parents);
		if (parentList == null) {
			nullCheckFailed(6);
		}
		return parentList;
	}

	/**
	 * Sets the node's state through initState, then stores the given array itself as parents.
	 */
	void initialize(@NotNull Commit2 commit, @NotNull GraphParent[] parents, @Nullable StashReflogEntry stash, @Nullable Sha1Digest referenceCommit, @NotNull BranchState2 branchState, boolean reachable) {
		if (commit == null) {
			nullCheckFailed(7);
		}
		if (parents == null) {
			nullCheckFailed(8);
		}
		if (branchState == null) {
			nullCheckFailed(9);
		}
		this.initState(commit, stash, referenceCommit, branchState, reachable);
		this.parents = parents;
	}

	private static void nullCheckFailed(int n) {
		String message;
		switch (n) {
		case 6:
			message = "@NotNull method must not return null";
			break;
		default:
			message = "Argument %s for @NotNull parameter must not be null";
		}
		int n2;
		switch (n) {
		case 6:
			n2 = 0;
			break;
		default:
			n2 = 1;
		}
		final Object[] array = new Object[n2];
		switch (n) {
		case 2:
		case 8:
			array[0] = "1";
			break;
		case 5:
		case 9:
			array[0] = "4";
			break;
		case 6:
			break;
		default:
			array[0] = "0";
			break;
		}
		final String format2 = String.format(message, array);
		RuntimeException obj;
		switch (n) {
		case 6:
			obj = new IllegalStateException(format2);
			break;
		default:
			obj = new IllegalArgumentException(format2);
			break;
		}
		throw obj;
	}
}
