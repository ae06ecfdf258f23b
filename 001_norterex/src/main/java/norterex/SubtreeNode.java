/*
 * Per-commit walk state shared through the walker's cache: the commit id, the path entries carried
 * into it, and commit data loaded on first need.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SubtreeNode {
    final Sha1Digest nodeId;
    TreePath[] entries = new TreePath[0];
    CommitData tree;

    public SubtreeNode(Sha1Digest nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public String toString() {
        return this.nodeId.toString();
    }

    public Sha1Digest getNodeId() {
        return this.nodeId;
    }

    public @NotNull CommitData getTree() {
        CommitData tree = this.tree;
        return tree;
    }
}
