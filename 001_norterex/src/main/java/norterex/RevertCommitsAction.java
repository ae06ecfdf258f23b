/*
 * Reverts the commits selected in the node's primary diff through JournalResolver. It is enabled
 * only with a repository, a non-empty selection, and every selected commit merged.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RevertCommitsAction extends AbstractRepositoryItem {
	private final RevertActions resolver;

	public RevertCommitsAction(@NotNull BranchNode3 node, @NotNull ActionContext2 ea,
								   @NotNull ActionOptions context) {
		super(node, ea, context);

		resolver = new JournalResolver(this, ea, context);

		initialize();
	}

	@Override
	protected boolean isEnabled(@NotNull CommandAwareComponent model) {
		final BranchNode3 node = (BranchNode3) model;
		if (node.getScopedRepo() == null) {
			return false;
		}

		List<GraphCommit> commits = node.getPrimaryDiff().getSelectedCommits();
		if (commits.isEmpty()) {
			return false;
		}

		for (GraphCommit commit : commits) {
			// A single unmerged commit disables the action.
			if (!commit.isMerged()) {
				return false;
			}
		}

		return true;
	}

	@Override
	protected void perform(@NotNull Object model) {
		final BranchNode3 node = (BranchNode3) model;
		ScopedRepo repository = Assertions.requireNotNull(node.getScopedRepo());
		// The selection is re-read at perform time rather than taken from isEnabled.
		List<GraphCommit> commits = node.getPrimaryDiff().getSelectedCommits();
		resolver.revertCommits(repository, commits);
	}
}
