package norterex;

import java.util.List;

/**
 * Node whose toString marks modified nodes with a leading "*".
 */
public class TreeNode8 extends BuildNode {
	public TreeNode8(Sha1Digest id) {
		super(id);
	}

	@Override
	public String toString() {
		return (modified ? "*" : "") + getNodeId() + " (root="+root+")";
	}

	TreeNode8 root;
	boolean expanded;

	boolean enabled;

	boolean modified;

	List children;
}
