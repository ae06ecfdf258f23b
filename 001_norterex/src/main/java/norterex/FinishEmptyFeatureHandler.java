package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Confirm handler for finishing a feature branch without commits of its own: nothing is merged,
 * the main branch is checked out and the feature branch is removed, on the remote as well when it
 * is tracked there.
 */
class FinishEmptyFeatureHandler extends OptionHandler2 {
	final RepoPaths paths;
	final CommitRef3 mainBranch;
	final CommitRef3 featureBranch;
	@Nullable final CommitRef3 trackedBranch;
	@Nullable final Remote remote;
	final ActionContext context;

	FinishEmptyFeatureHandler(RepoPaths paths, CommitRef3 mainBranch, CommitRef3 featureBranch, @Nullable CommitRef3 trackedBranch, @Nullable Remote remote, ActionContext context) {
		this.paths = paths;
		this.mainBranch = mainBranch;
		this.featureBranch = featureBranch;
		this.trackedBranch = trackedBranch;
		this.remote = remote;
		this.context = context;
	}

	@Override
	protected void resetCache() {
		context.getWorkspace().registerCommand(new AbstractDisabledOperation(paths) {
			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			@Nullable
			protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag progressMonitor) throws GitException {
				OutputListener listener = output.getMonitor();
				// The feature branch cannot be deleted while it is checked out.
				client.createGitCheckoutCommand().checkout(mainBranch, null, false, false, false, listener, progress);
				FinishFeature.cleanUpBranch(featureBranch, client, listener);
				if (trackedBranch != null && remote != null) {
					// Fails with a GitException when the remote rejects the deletion.
					client.createGitPushCommand().deleteRemoteRef(remote, trackedBranch.getNameWithoutRemote(), listener, progress);
				}
				return null;
			}
		}, new OperationName("Finish Feature"));
	}
}
