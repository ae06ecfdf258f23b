/*
 * Adds the "Local Branch" tooltip row for a branch node by calling BranchNode.appendLocalBranch,
 * which writes nothing when the node's ref is not a branch.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

final class BranchNameAppender implements TextAppender
{
    private final BranchNode node;

    BranchNameAppender(@NotNull BranchNode node)
    {
        this.node = node;
    }

    @Override public void appendText(@NotNull ValueSink sink, @NotNull BiConsumer addRow)
    {
        // The addRow callback goes unused, so output goes only into the sink.
        BranchNode.appendLocalBranch(node.getState(), sink);
    }
}
