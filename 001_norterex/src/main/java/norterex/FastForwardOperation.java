/*
 * Moves one branch to the commit of its upstream branch. It resolves the tracked ref from the
 * remote config and reads both ids from the refs. It then requires the ancestry check to pass. A
 * checked-out branch is merged with FF_ONLY through FastForwardCallback inside a submodule update
 * and a change notification follows; any other branch has its ref rewritten directly. It always
 * returns null, so no follow-up task is scheduled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FastForwardOperation extends SingleRepositoryOperation {
	private final CommitRef3 branch;
	private final OperationHost mergeContext;
	private final ExecutorProvider updater;

	public FastForwardOperation(
		RepoPaths repo, CommitRef3 branch, OperationHost mergeContext, ExecutorProvider updater) {

		super(repo);
		this.branch = branch;
		this.mergeContext = mergeContext;
		this.updater = updater;
	}

	@Nullable
	@Override
	protected EdtTask runOnRepository(
		@NotNull TaskContext side, @NotNull RepositoryClient env, @NotNull CommandOutputSink opCtx,
		@NotNull RepositoryChangeListener ctx, @NotNull ProgressSink uiMonitor,
		@NotNull Flag monitor) throws GitException {

		LOG.debug("Fast-forward " + side + ", branch=" + branch);

		Repository6 targetRepo = env.openRepository();
		CommitRef3 trackedRef = RemoteConfig.load(targetRepo).getUpstreamRef(branch);
		// A branch without an upstream fails the operation, naming the branch without its remote.
		if (trackedRef == null) {
			throw new GitException("Could not determine tracked branch of '" + branch.getNameWithoutRemote() + "'.");
		}

		Repository4 refs = Repository4.read(targetRepo.getHandle(), true);
		Sha1Digest targetId = refs.findId(branch);
		Sha1Digest sourceId = refs.findId(trackedRef);

		// Fails unless CommitAncestry.isAncestor accepts the upstream id and branch id in this
		// order; the failure reports the branch as not behind its upstream.
		if (!CommitAncestry.isAncestor(new DigestLabel(sourceId), new DigestLabel(targetId), env.openRepository(), monitor)) {
			throw new GitException("Branch '" + branch.getShortName() + "' is not behind its tracked branch '" + trackedRef.getShortName() + "'.");
		}

		CommitRef3 headRef = targetRepo.getCurrentBranch();
		// The checked-out branch must also update the working tree, so it goes through a merge;
		// any other branch only needs its ref moved.
		if (branch.equals(headRef)) {
			SubmodulesUpdater.runUpdate(new FastForwardCallback(this, sourceId), OnOffAlways.on,
				env, mergeContext, updater, opCtx, ctx, uiMonitor, monitor);
			ctx.notifyChanged(side, ChangeType.INFINITY, false);
		} else {
			env.createRefCommand().updateRef(branch, sourceId, null, opCtx.getMonitor());
		}

		return null;
	}
}
