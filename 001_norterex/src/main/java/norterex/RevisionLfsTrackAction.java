/*
 * Opens the LFS track dialog for the untracked entries in the commit options. Like the lock
 * action, it is gated on the repository's isShallow flag.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionLfsTrackAction extends EditAction {

	public RevisionLfsTrackAction(RevisionViewModel cmds) {
		super(cmds);
	}

	@Override
	protected boolean canRun(@NotNull RepoContext state, @NotNull ActionContext detail) {
		return state.getRepository().isShallow() && super.canRun(state, detail);
	}

	@Override
	protected boolean isStageable(@NotNull FileSet fileSet) {
		// At least one untracked entry is needed; execute applies the same filter to choose the
		// entries whose targets go to the dialog.
		return getMatchingRefs(fileSet).size() >= 1;
	}

	@Override
	protected boolean isEnabledFor(@NotNull RepoContext state, @Nullable ActionContext provider) {
		return state.getRepository().isShallow();
	}

	@Override
	protected void execute(@NotNull RepoContext state, @NotNull ActionContext detail) {
		List refs = getMatchingRefs(state.getCommitOptions()).stream()
			.map(e -> e.getTarget())
			.collect(Collectors.toList());
		LfsTrackMenuAction.openTrackDialog(state.getRepository(), refs, detail.getExecutor());
	}

	private @NotNull List<DetailedEntry> getMatchingRefs(@NotNull FileSet fileSet) {
		// Only the status argument is tested; the other two lambda arguments are ignored.
		return fileSet.filterEntries(
				(e, c, d) -> c == WorkTreeFileStatus.UNTRACKED
		);
	}
}
