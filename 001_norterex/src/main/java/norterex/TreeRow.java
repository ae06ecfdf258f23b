package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The nodes from a tree's root down to one node, that node included. Two rows are equal when they
 * hold the same nodes in the same order.
 */
public final class TreeRow {
	private final List nodes;

	/**
	 * @param ancestors the nodes from the root down to the node's parent
	 */
	public TreeRow(@NotNull List ancestors, @NotNull TreeNode node) {
		// The ancestors are copied, so later changes to the caller's list do not affect the row.
		nodes = new ArrayList(ancestors.size() + 1);
		nodes.addAll(ancestors);
		nodes.add(node);
	}

	public int size() {
		return nodes.size();
	}

	/**
	 * Index 0 is the root.
	 */
	@NotNull
	public TreeNode nodeAt(int index) {
		return (TreeNode) nodes.get(index);
	}

	@NotNull
	public TreeNode lastNode() {
		// The node is always added in the constructor, so the list is never empty here.
		return (TreeNode) nodes.getLast();
	}

	@Override
	public boolean equals(Object obj) {
		// Order matters, and nodes compare by their own equals.
		return obj instanceof TreeRow row && nodes.equals(row.nodes);
	}

	@Override
	public int hashCode() {
		return nodes.hashCode();
	}

	@Override
	public String toString() {
		return nodes.toString();
	}
}
