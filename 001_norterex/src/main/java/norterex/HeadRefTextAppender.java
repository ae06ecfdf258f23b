/*
 * Writes a branch node's push-target line via BranchNode.appendPushTarget, using the node's state,
 * tracked branch and tracking filter. Nothing is written without tracking status or a filter.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

final class HeadRefTextAppender implements TextAppender
{
	private final BranchNode node;

	HeadRefTextAppender(@NotNull BranchNode node) {
		this.node = node;
	}

	@Override
	public void appendText(@NotNull ValueSink writer, @NotNull BiConsumer scriptBuilder) {
		final BranchTrackingStatus info = node.tracking;
		final CommitRef3 filter = info != null ? info.getFilter() : null;
		if (filter == null) {
			return;
		}

		final CommitRef3 base = node.getTrackedBranch();

		BranchNode.appendPushTarget(node.getState(), base, filter, writer);
	}
}
