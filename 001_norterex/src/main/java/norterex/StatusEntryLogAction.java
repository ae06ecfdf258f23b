package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Hands the selected status entry to the change handler with no revision and no anchor.
 */
public final class StatusEntryLogAction extends AbstractCommitAction {

	private final LogWindowOpener store;

	public StatusEntryLogAction(@NotNull LogWindowOpener store, RevisionViewModel cmds) {
		super(cmds);
		this.store = store;
	}

	/**
	 * Returns true if a status entry is selected, it is not nested and its
	 * base status is {@link FileStatus#TRACKED} or {@link FileStatus#MISSING}.
	 *
	 * @param state current state
	 *
	 * @return true or false
	 */
	@Override
	protected boolean canRun(@NotNull RepoContext state, @NotNull ActionContext detail) {
		StatusEntry entry = state.getCommitOptions().getSelectedItem();
		// Nested paths are rejected, so the handler only sees entries at this repository's own
		// level.
		if (entry == null || !entry.getPath().isRoot()) {
			return false;
		}
		FileStatus base = entry.getStatus().getType();
		return base == FileStatus.TRACKED || base == FileStatus.MISSING;
	}

	@Override
	protected void execute(@NotNull RepoContext state, @NotNull ActionContext detail) {
		StatusEntry entry = state.getCommitOptions().getSelectedItem();
		// The selection may have changed since it was checked, so a null entry is ignored here.
		if (entry == null) {
			return;
		}
		ActionContext3 executor = detail.getExecutor();
		CommitRefsProvider context = state.getPrefs();
		@NotNull Set commitRefs = context.createCommitRefs();
		TaskContext taskContext = entry.getTarget();
		CommitSelection4 commits = CommitSelection4.create(
				null, null, taskContext.getRefName(), commitRefs
		);
		store.handle(taskContext, commits, executor.getCommandContext(), executor.getEdtExecutor());
	}
}
