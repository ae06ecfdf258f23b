/*
 * An operation step that merges one fixed commit id into the current branch with FF_ONLY, so no
 * merge commit is created.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FastForwardCallback extends OperationStep {
	final Sha1Digest targetRevision;

	FastForwardCallback(FastForwardOperation owner, Sha1Digest targetRevision) {
		this.targetRevision = targetRevision;
	}

	@Override
	public boolean run(@NotNull RepositoryClient env, @NotNull CommandOutputSink opCtx,
					   @NotNull RepositoryChangeListener ctx, @NotNull ProgressSink uiMonitor,
					   @NotNull Flag monitor) throws GitException {
		env.createMergeCommand().merge(new DigestLabel(targetRevision), false, MergeStrategy.FF_ONLY, null,
			opCtx.getMonitor());
		// Reports success once the merge returns; failures surface as GitException.
		return true;
	}
}
