/*
 * Stores a path through a tree as a list of nodes. The list is the copied prefix followed by the
 * given node, and prints as node descriptions joined with slashes.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Describes a path as a sequence of tree elements
 */
public final class SegmentPath {
	private final List segments;

	SegmentPath(@NotNull List prefix, @NotNull TreeNode node) {
		// Copies the prefix, so later changes to the caller's list do not alter this path.
		segments = new ArrayList<>(prefix.size() + 1);
		segments.addAll(prefix);
		segments.add(node);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (TreeNode node : (List<TreeNode>)segments) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(DebugFlags.describe(node));
		}
		return sb.toString();
	}

	public int getSegmentCount() {
		return segments.size();
	}

	@NotNull
	public TreeNode getSegment(int index) {
		return (TreeNode)segments.get(index);
	}

	@NotNull
	public TreeNode getLastSegment() {
		// Never fails for emptiness: the constructor always appends a node.
		return (TreeNode)segments.getLast();
	}

}
