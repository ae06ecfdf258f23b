package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What TopoFilterProcessor knows about one commit while it filters: its parents and children, the
 * parents it still waits for, and whether it is included.
 */
class CommitState {
	final Sha1Digest id;
	/**
	 * This state's own link; a child that passes through this state links to it.
	 */
	final CommitLink link;
	final List<ParentEdge> parentEdges = new ArrayList<>();
	/**
	 * The links of the parents, in the order of parentEdges.
	 */
	final List<CommitLink> parentLinks = new ArrayList<>();
	final Set<CommitState> children = new ListSet();
	/**
	 * The parents this state waits for; null once the state is done waiting.
	 */
	@Nullable
	Set<CommitState> pendingParents = new ListSet();
	/**
	 * The child that waits for this state, if any.
	 */
	@Nullable
	CommitState waitingChild;
	/**
	 * The parent indices on the way from the first visited commit down to this state; a parent
	 * waits for the child with the smallest path. Null until known.
	 */
	@Nullable
	RevisionPath mergeLevel;
	/**
	 * Visit order; -1 until the commit is visited.
	 */
	int order = -1;
	boolean determined;
	boolean matches;
	boolean included;
	boolean linked;
	@Nullable
	CommitNode commitNode;
	@Nullable
	CommitNode reportedNode;

	CommitState(@NotNull Sha1Digest id) {
		this.id = id;
		this.link = new CommitLink(this);
	}

	/**
	 * Adds the parent at the given parent index. The parent then waits for this state, unless a
	 * child with a smaller path already waits for it.
	 */
	void addParent(@NotNull CommitState parent, int index) {
		parentEdges.add(new ParentEdge(parent, index));
		parentLinks.add(parent.link);
		parent.children.add(this);

		// Requires this state's mergeLevel to be known already. The parent's candidate path is
		// this state's path with the parent index appended.
		RevisionPath path = RevisionPath.append(Assertions.requireNotNull(mergeLevel), index);
		// A parent keeps the child it already waits for unless the new path is strictly smaller.
		// On equal paths the earlier child stays.
		if (parent.mergeLevel != null && !RevisionPath.isGreater(parent.mergeLevel, path)) {
			return;
		}

		// The former child stops waiting for this parent, so a parent is pending in at most one
		// child at a time.
		CommitState previousChild = parent.waitingChild;
		if (previousChild != null && previousChild.pendingParents != null) {
			previousChild.pendingParents.remove(parent);
		}
		parent.mergeLevel = path;
		parent.waitingChild = this;
		// Requires this state to still be waiting; pendingParents is null once it is done.
		Assertions.requireNotNull(pendingParents).add(parent);
	}
}
