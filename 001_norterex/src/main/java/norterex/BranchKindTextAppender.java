/*
 * Writes branch-kind details for a node. Local branches get their tracked-branch and push-target
 * text. Refs with a remote get a label and their full name. Any other ref writes nothing.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

final class BranchKindTextAppender implements TextAppender
{
	private final BranchNode node;

	BranchKindTextAppender(@NotNull BranchNode node) {
		this.node = node;
	}

	@Override
	public void appendText(@NotNull ValueSink writer, @NotNull BiConsumer scriptBuilder) {
		final CommitRef3 base = node.getTrackedBranch();
		final CommitRef3 filter = node.getPushTarget();
		final CommitRef3 state = node.getState();
		if (state.isBranch()) {
			BranchNode.appendTrackedBranch(state, base, filter, writer);
		} else if (state.hasRemote()) {
			final String remote = state.getFullName();

			// The label depends only on the node's isShowRemoteName flag.
			final String type = node.isShowRemoteName() ? "Tracked Branch" : "Remote Branch";
			Tooltip.writeLabel(type, writer);

			writer.getLogger(remote);
		}
	}
}
