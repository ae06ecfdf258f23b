/*
 * Supplies the skip-worktree flag name, the node test and the index call for
 * AbstractIndexFlagToggle. applyToFiles passes the file list and its boolean straight to the index
 * command.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SkipWorktreeOperation extends AbstractIndexFlagToggle {
    public SkipWorktreeOperation( Collection collection) {
        super(collection, "skip-worktree");
    }

    @Override
    protected boolean accepts(@NotNull IndexNode node) {
        // Nodes already flagged count as matching; AbstractIndexFlagToggle decides how matches are
        // used.
        return node.isIgnored();
    }

    @Override
    protected void applyToFiles(@NotNull List list, boolean addToIndex, RepositoryClient client, OutputListener listener) throws GitException {
        client.createIndexCommand().setSkipWorktree(list, addToIndex, listener);
    }

}
