package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class TreeNode2 {
	public TreeNode2(GraphCommit commit) {
		this.commit = commit;
		// The children list is sized to the commit's child count.
		this.children = new ArrayList(commit.getChildren().size());
	}
	
	@Override
	public String toString() {
		return commit.toString();
	}
	
	final List children;
	final GraphCommit commit;
	final ListSet parents = new ListSet();
	final ListSet ancestors = new ListSet();
	final ListSet descendants = new ListSet();
	
	@Nullable
	CommitScope scope;
	
	TreeNode2 parent;
	/**
	 * Starts at the largest int until a real index is assigned.
	 */
	int index = Integer.MAX_VALUE;
}
