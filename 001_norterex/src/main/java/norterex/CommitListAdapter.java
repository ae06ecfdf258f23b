/*
 * Adapts log graph commit nodes to CommitListView. The commit list comes from the graph that the
 * owning drop target resolves for the stored repository paths. Editability, block reasons and
 * authors are answered per node.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitListAdapter implements CommitListView<CommitNode> {
    private final RepoPaths repoPaths;
    final AbstractDropTarget owner;

    public CommitListAdapter(AbstractDropTarget owner, @NotNull RepoPaths repoPaths) {
        this.owner=owner;
        this.repoPaths = repoPaths;
    }

    @Override
    public boolean isEditable(CommitNode ip) {
        return AbstractDropTarget.isRebaseable(ip);
    }

    @Override
    @Nullable
    public String getBlockReason(CommitNode ip) {
        // The blocker's message is the reason. Commits without a blocker yield null.
        ModifyBlocker tag = ip.getTagging();
        return tag != null? tag.getMessage():null;
    }

    @Override
    public CommitNode getCommit(Object o) {
        // Unchecked cast: any object that is not a CommitNode throws ClassCastException.
        return (CommitNode)o;
    }

    @Override
    public List getCommits() {
        CommitGraph go = Assertions.requireNotNull(owner.resolveTarget(repoPaths));
        // Until the resolved graph is laid out, callers see an empty list instead of its layout
        // nodes.
        return go.isLaidOut()? go.getLayoutNodes(): Collections.emptyList();
    }

    @Override
    @Nullable
    public String getAuthor(CommitNode ip) {
        return ip.getAuthorName();
    }
}
