/*
 * Sets an LFS lock on the single selected file, passing checkRemote through to the checks and the
 * lock call in LfsLockAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionLfsLockAction extends EditAction {

	private final boolean checkRemote;

	public RevisionLfsLockAction(boolean checkRemote, RevisionViewModel cmds) {
		super(cmds);
		this.checkRemote = checkRemote;
	}

	@Override
	protected boolean canRun(@NotNull RepoContext state, @NotNull ActionContext detail) {
		// Runs only when the repository reports isShallow and the EditAction checks pass; if
		// isShallow is false, the base checks are not called at all.
		return state.getRepository().isShallow() && super.canRun(state, detail);
	}

	@Override
	protected boolean isStageable(@NotNull FileSet fileSet) {
		return LfsLockAction.canUnlock(fileSet.single(), checkRemote);
	}

	@Override
	protected boolean isEnabledFor(@NotNull RepoContext state, @Nullable ActionContext provider) {
		return LfsLockAction.isLocked(state.getRepository(), state.getCommitOptions().single());
	}

	@Override
	protected void execute(@NotNull RepoContext state, @NotNull ActionContext detail) {
		// The lock is set by the ref name of the first annotation in the commit options, which
		// must not be null.
		TaskContext ctx = Assertions.requireNotNull(state.getCommitOptions().getFirstAnnotation());
		LfsLockAction.setLock(
				state.getRepository(),
				ctx.getRefName(),
				checkRemote,
				detail.getExecutor()
		);
	}
}
