/*
 * Resets one repository to a commit with a given mode. runOnRepository wraps the work in
 * StashOnDemand, which asks what to do with working tree or Index changes. In the resulting
 * callback, a dirty tree is refused when checkLocalChanges is set and stashing was not chosen;
 * otherwise the reset runs as a ResetWorkingTreeStep through SubmodulesUpdater. That step reads
 * the package-visible updateIndex, commit and resetType fields. No UI task is returned.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResetOperation extends SingleRepositoryOperation {
	final boolean updateIndex;
	final Sha1Digest commit;
	final GitResetMode resetType;
	private final boolean checkLocalChanges;
	private final GlobalStashSettingsProvider rebaseOptions;
	private final OperationHost resultCallback;
	private final ExecutorProvider syncObserver;
	@NotNull
	private final ChangeCallback changeCallback;
	private final ShellScope monitor;

	public ResetOperation(boolean updateIndex, @NotNull RepoPaths repository, @NotNull Sha1Digest commit, @NotNull GitResetMode resetType,
						  boolean checkLocalChanges, @Nullable GlobalStashSettingsProvider rebaseOptions,
						  @NotNull OperationHost resultCallback, @NotNull ExecutorProvider syncObserver, @NotNull ChangeCallback changeCallback, @NotNull ShellScope monitor) {
		super(repository);
		this.updateIndex = updateIndex;
		this.commit = commit;
		this.resetType = resetType;
		this.checkLocalChanges = checkLocalChanges;
		this.rebaseOptions = rebaseOptions;
		this.resultCallback = resultCallback;
		this.syncObserver = syncObserver;
		this.changeCallback = changeCallback;
		this.monitor = monitor;
	}

	@Override
	@Nullable
	protected EdtTask runOnRepository(@NotNull TaskContext side, @NotNull RepositoryClient clientEnv, @NotNull CommandOutputSink context, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag progressMonitor) throws GitException {
		LOG.info("Reset " + side + " to " + commit + ".");

		final OutputListener sink = context.getMonitor();

		final String s = "What to do with the working tree or Index changes?";
		StashOnDemand.create("Reset", s, s, "Please either select to save them as a stash for later manual re-applying or discard them.", clientEnv, sink, true, false, false, true, progress, rebaseOptions, monitor, (choice, env, stashSink, stashProgress) -> {
			// With noButIgnoreUntracked, untracked files do not count as changes in the
			// cleanliness check.
			final boolean ignoreUntracked = choice == StashOperation.noButIgnoreUntracked;
			// Choosing yes skips the check entirely, so even a hard reset continues past it.
			if (choice != StashOperation.yes && checkLocalChanges) {
				if (!env.createWorkTreeCommand().isCleanWorkingTree(ignoreUntracked, DirtyScope.ALL)) {
					// Throwing here stops the callback before the reset step runs.
					throw new GitException("The working tree has local changes.");
				}
			}
			// ResetWorkingTreeStep reads commit, mode and updateIndex back from this operation.
			SubmodulesUpdater.runUpdate(new ResetWorkingTreeStep(this), OnOffAlways.on, env, resultCallback, syncObserver, context, listener, stashProgress, progressMonitor);
		}).execute();

		// Reached only if execute returns without throwing; the change callback and listener are
		// then told the repository changed.
		changeCallback.onComplete(clientEnv.getRepository());
		listener.notifyChanged(side, ChangeType.INFINITY, false);
		//noinspection ConstantConditions
		return null;
	}
}
