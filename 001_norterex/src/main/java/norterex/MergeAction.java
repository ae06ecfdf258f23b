/*
 * Merges a target ref into the current repository, starting from the first selected commit in the
 * history or refs views. execute gathers the commit id, the merge target and the branch state, and
 * the static runMerge performs the merge.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MergeAction extends RefTypeAction {

	public static void runMerge(
			@NotNull RepositoryInfo repo,
			@NotNull Sha1Digest headDigest,
			@NotNull NamedRef2 target,
			@NotNull BranchState2 state,
			@NotNull ActionContext detail) {
		ActionOptions options = detail.getUiContext();
		MergeActions actions = new MergeActions(
				detail.getExecutor(),
				options,
				ModeProvider::ensureClean
		);
		// Conflict output is matched against patterns keyed by "git.merge" in the UI option store.
		// ModeProvider::ensureClean is passed to MergeActions as a callback.
		actions.mergeRevisions(repo, headDigest, target, state,
				OutputPatterns.forConflicts("git.merge", options.getOptionStore()));
	}

	public MergeAction(RevisionViewModel cmds) {
		super(cmds, ViewSection.history, ViewSection.refs);
	}

	@Override
	protected boolean canRun(@NotNull RepoContext state, @NotNull ActionContext detail) {
		return super.canRun(state, detail)
				&& state.getTreeOptions().firstCommit() != null
				&& state.getRepository().getRepoState() == RepositoryState.NORMAL;
	}

	@Override
	protected void execute(@NotNull RepoContext state, @NotNull ActionContext detail) {
		RepositoryInfo repository = state.getRepository();
		CommitNode target = state.getTreeOptions().firstCommit();
		runMerge(
				repository,
				Assertions.requireNotNull(target.getCommitId()),
				MergeHelper.getMergeTarget(target),
				target.getBranchState(),
				detail
		);
	}
}
