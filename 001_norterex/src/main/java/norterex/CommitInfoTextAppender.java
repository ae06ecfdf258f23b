/*
 * Writes a branch node's tracking line via BranchNode.appendTrackingState. It passes the node's
 * ahead and behind counts plus its tracked base and filter refs, which are null when there is no
 * tracking status.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

final class CommitInfoTextAppender implements TextAppender
{
	private final BranchNode node;

	CommitInfoTextAppender(@NotNull BranchNode node) {
		this.node = node;
	}

	@Override
	public void appendText(@NotNull ValueSink writer, @NotNull BiConsumer scriptBuilder) {
		final BranchTrackingStatus info = node.tracking;
		final CommitRef3 base = info != null ? info.getBase() : null;
		final CommitRef3 filter = info != null ? info.getFilter() : null;
		BranchNode.appendTrackingState(base, filter, node.getAhead(), node.getBehind(), writer);
	}
}
