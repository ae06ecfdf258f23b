/*
 * A commit node in a tracking graph, holding a commit id, a flag set and a push state, linked both
 * ways to parent and child nodes. addParent appends the parent to this node's parents and this
 * node to the parent's children, which keeps the two arrays in step.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TrackingGraphNode {

	final FlagSet flags;
	final Sha1Digest ref;
	Commit2 info;
	public PushState pushState;
	@NotNull BranchState2 mode;
	TrackingGraphNode[] parents;
	private TrackingGraphNode[] children;
	int depth;
	int order;

	@Override
	public String toString() {
		return "[" + flags + "] " + ref;
	}

	public FlagSet getFlags() {
		return flags;
	}

	public Sha1Digest getRef() {
		return ref;
	}

	public List getChildren() {
		// Returns a fixed-size view of the current child array. Because addParent replaces the
		// array, an earlier list does not see children added later.
		return children != null ? Arrays.asList(children) : Collections.emptyList();
	}

	final void addParent(TrackingGraphNode parent) {
		// A duplicate parent is logged and then checked by a strict assertion, before either array
		// grows.
		if (CollectionUtils.indexOfIdentity(parents, parent) >= 0) {
			TrackingGraph.LOG.error("Linking " + this + " to " + parent + " which is already contained in parents");
		}
		Assertions.assertTrueStrict(CollectionUtils.indexOfIdentity(parents, parent) < 0, "indexOf(parents, node) < 0");

		// Each link copies the array once, so a node with n parents has been copied n times.
		parents = Arrays.copyOf(parents, parents.length + 1);
		parents[parents.length - 1] = parent;

		Assertions.assertTrueStrict(CollectionUtils.indexOfIdentity(parent.children, this) < 0, "indexOf(node.children, this) < 0");

		parent.children = Arrays.copyOf(parent.children, parent.children.length + 1);
		parent.children[parent.children.length - 1] = this;
	}

	/**
	 * Starts with no flags, unknown push state, EMPTY mode and empty link arrays, so addParent can
	 * copy them without null checks.
	 */
	protected TrackingGraphNode(Sha1Digest ref) {
		flags = new FlagSet();
		pushState = PushState.unknown;
		mode = BranchState2.EMPTY;
		parents = new TrackingGraphNode[0];
		children = new TrackingGraphNode[0];
		this.ref = ref;
	}

}
