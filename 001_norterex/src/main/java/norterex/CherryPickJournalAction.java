/*
 * A journal cherry-pick command on a branch node. It is enabled when the node has a repository and
 * the commits selected in getDiff(true) are non-empty and all resolved. perform passes the same
 * selection and repository to a CherryPickJournalStore created with the history id
 * "git.cherryPick.journal".
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CherryPickJournalAction extends AbstractRepositoryItem {
	private final CherryPicker journalStore;

	public CherryPickJournalAction(@NotNull BranchNode3 node, @NotNull ActionContext2 ea,
								   @NotNull ActionOptions context) {
		super(node, ea, context);

		journalStore = new CherryPickJournalStore(this, "git.cherryPick.journal", ea, context);

		initialize();
	}

	@Override
	protected boolean isEnabled(@NotNull CommandAwareComponent model) {
		final BranchNode3 node = (BranchNode3) model;
		if (node.getScopedRepo() == null) {
			return false;
		}

		List<GraphCommit> commits = getJournal(node).getSelectedCommits();
		if (commits.isEmpty()) {
			return false;
		}

		for (GraphCommit commit : commits) {
			// A single unresolved commit disables the whole action.
			if (!BranchState2.isResolved(commit.getState(), true)) {
				return false;
			}
		}

		return true;
	}

	@Override
	protected void perform(@NotNull Object model) {
		final BranchNode3 node = (BranchNode3) model;
		// Relies on the repository presence that isEnabled already required.
		ScopedRepo repo = Assertions.requireNotNull(node.getScopedRepo());
		journalStore.cherryPick(repo, getJournal(node).getSelectedCommits());
	}

	@NotNull
	private CommitSelection5 getJournal(@NotNull BranchNode3 node) {
		// Shared by isEnabled and perform, so both read the same selection source.
		return node.getDiff(true);
	}
}
