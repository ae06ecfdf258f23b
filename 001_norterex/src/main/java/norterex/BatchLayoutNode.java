/*
 * Tree node identified by a Sha1Digest, holding a link to its root, expanded, enabled and modified
 * flags, and a raw list of children. toString prefixes modified nodes with an asterisk.
 */
package norterex;

import java.util.List;

public class BatchLayoutNode extends BuildNode {
	public BatchLayoutNode(Sha1Digest id) {
		super(id);
	}

	@Override
	public String toString() {
		return (modified ? "*" : "") + getNodeId() + " (root="+root+")";
	}

	BatchLayoutNode root;
	boolean expanded;

	boolean enabled;

	boolean modified;

	List children;
}
