/*
 * Turns RefGraphNode commits into LogCommitEntry rows linked to their children. Without a branch
 * state, every node becomes a row in input order and keeps all its child links. With one, a
 * TreeNode2 is kept per node as its user data. Each TreeNode2 gets a depth and a main parent, and
 * only nodes that receive a CommitScope become rows; the links of dropped nodes are redirected to
 * their primary nodes. The user data is cleared before returning.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LaneLayout
{
	public static List<LogCommitEntry> layout(@NotNull List<RefGraphNode> nodes, @Nullable BranchSelectionState branchState, boolean cvsMode)
	{
		if (branchState == null)
			return layoutSimple(nodes, cvsMode);
		return layoutLanes(nodes, branchState, cvsMode);
	}

	private static List<LogCommitEntry> layoutSimple(@NotNull List<RefGraphNode> nodes, boolean cvsMode)
	{
		Map<RefGraphNode, LogCommitEntry> commitMap = new HashMap<>();
		List<LogCommitEntry> commits = new ArrayList<>();

		long commitIndex = 0;
		for (RefGraphNode node : nodes)
		{
			LogCommitEntry commit = node.createRevision(null, cvsMode, commitIndex++);
			commits.add(commit);
			commitMap.put(node, commit);
		}

		for (RefGraphNode node : nodes)
		{
			// Every child must be in the input list, or requireNotNull fails.
			LogCommitEntry commit = Assertions.requireNotNull(commitMap.get(node));
			for (RefGraphNode childNode : node.getChildren())
			{
				LogCommitEntry childCommit = Assertions.requireNotNull(commitMap.get(childNode));
				commit.addChild(childCommit);
			}
		}

		return commits;
	}

	private static List<LogCommitEntry> layoutLanes(@NotNull List<RefGraphNode> nodes, @NotNull BranchSelectionState branchState, boolean cvsMode)
	{
		// Step 2 asserts that every non-root node already has a depth when it is visited. So this
		// order must put a node after every node that lists it as a child.
		List<RefGraphNode> trackablenodes = RefGraphNode.sortByOrder(nodes);

		List<TreeNode2> treeNodes = new ArrayList<>();
		for (RefGraphNode laneNode : trackablenodes)
		{
			TreeNode2 treeNode = new TreeNode2(laneNode);
			laneNode.setUserData(treeNode);
			treeNodes.add(treeNode);
		}

		// 1. Link nodes to tree & find roots
		Set<TreeNode2> roots = new HashSet<>(treeNodes);
		// Every node starts as a root and is removed once it appears as a child. A null kind from
		// the branch state means the node is untracked.
		for (TreeNode2 treeNode : treeNodes)
		{
			treeNode.kind = branchState.getStatus(treeNode.node.getCommit());

			for (RefGraphNode childLaneNode : treeNode.node.getChildren())
			{
				TreeNode2 childNode = (TreeNode2)childLaneNode.getUserData();
				treeNode.children.add(childNode);
				roots.remove(childNode);
			}
		}

		// Reinit depth of roots
		for (TreeNode2 root : roots)
			root.depth = 0;

		// 2. Pick main child and set depth
		for (TreeNode2 node : treeNodes)
		{
			Assertions.assertTrue(node.depth != Integer.MAX_VALUE || roots.contains(node));
			for (int i = 0; i < node.children.size(); i++)
			{
				TreeNode2 childNode = node.children.get(i);
				if (i == 0)
					node.primary.add(childNode);

				// A first child is offered the parent's depth and later children one more. A child
				// keeps the smallest depth offered, and on a tie the shallower parent wins. E.g. a
				// depth-2 parent offers its children A and B depths 2 and 3.
				int newChildDepth = node.depth + (i >= 1 ? 1 : 0);

				if ((childNode.depth > newChildDepth) ||
					(childNode.depth == newChildDepth && childNode.parent.depth > node.depth)
				)
				{
					childNode.depth = newChildDepth;
					childNode.parent = node;
				}
			}
		}

		// 3. Pick main parent
		Set<TreeNode2> parents = new HashSet<>();
		// The walk runs in reverse, so a node is settled before its main parent. A tracked node
		// marks its whole main-parent chain as tracked, adding each link to primary. A parent
		// reached through a child other than its first becomes auxiliary if it had no kind.
		for (int i = treeNodes.size() - 1; i >= 0; i--)
		{
			TreeNode2 node = treeNodes.get(i);

			TreeNode2 parent = node.parent;
			Assertions.assertTrue(parent != null || roots.contains(node));

			if (parent == null)
				continue;

			if (node.kind != null)
				parents.add(node);

			if (parents.contains(node))
			{
				// Node is in main line or a branch, so its parent is too
				parent.primary.add(node);
				parents.add(parent);

				int primaryParentIndex = parent.children.indexOf(node);
				Assertions.assertTrue(primaryParentIndex >= 0);
				if (primaryParentIndex > 0)
				{
					// This is secondary parent. So we mark it as auxiliary.
					// If it wasn't marked in `if (node.kind != null)` above.
					if (parent.kind == null)
						parent.kind = CommitScope.auxiliary;
				}
			}
		}

		// 4. Find only trackable items
		List<TreeNode2> trackableItems = new ArrayList<>();
		for (TreeNode2 node : treeNodes)
		{
			// An untracked node is cut out. Each parent linked through inputs now points, at the
			// same position, to that node's primary nodes.
			if (node.kind == null)
			{
				// Remove this item from all full parents
				for (TreeNode2 parent : node.inputs)
				{
					int ofs = parent.outputs.indexOf(node);
					Assertions.assertTrue(ofs >= 0);

					// Link it to node's primary nodes directly.
					parent.outputs.remove(node);
					for (TreeNode2 primaryNode : node.primary)
					{
						parent.outputs.add(ofs, primaryNode);
						primaryNode.inputs.add(parent);
					}
				}
			}
			else
			{
				// Untracked nodes among these outputs are replaced when the loop reaches them
				// later.
				node.outputs.addAll(node.primary);
				for (TreeNode2 output : node.outputs)
					output.inputs.add(node);
				trackableItems.add(node);
			}
		}

		// 5. Create log items
		List<LogCommitEntry> commits = new ArrayList<>();
		Map<TreeNode2, LogCommitEntry> commitMap = new HashMap<>();

		long commitIndex = 0;
		for (TreeNode2 node : trackableItems)
		{
			RefGraphNode laneNode = node.node;
			CommitScope kind = node.kind;
			// Rows are numbered from 0 among tracked nodes only.
			LogCommitEntry commit = laneNode.createRevision(kind, cvsMode, commitIndex++);
			commits.add(commit);
			commitMap.put(node, commit);
		}

		// 6. Report links
		for (TreeNode2 node : trackableItems)
		{
			LogCommitEntry commit = Assertions.requireNotNull(commitMap.get(node));
			for (TreeNode2 childNode : node.outputs)
			{
				LogCommitEntry childCommit = Assertions.requireNotNull(commitMap.get(childNode));
				commit.addChild(childCommit);
			}
		}

		// 7. Free up trees
		for (RefGraphNode node : trackablenodes)
		{
			node.clearUserData();
		}

		return commits;
	}

	/**
	 * Working node of one lane layout: the lane node, the kind it is shown with and its links in
	 * the layout tree. Depth starts unset, at Integer.MAX_VALUE.
	 */
	private static final class TreeNode2
	{
		final RefGraphNode node;
		@Nullable
		CommitScope kind;
		final List<TreeNode2> children = new ArrayList<>();
		int depth = Integer.MAX_VALUE;
		@Nullable
		TreeNode2 parent;
		final Set<TreeNode2> primary = new LinkedHashSet<>();
		final List<TreeNode2> inputs = new ArrayList<>();
		final List<TreeNode2> outputs = new ArrayList<>();

		TreeNode2(@NotNull RefGraphNode node)
		{
			this.node = node;
		}
	}
}
