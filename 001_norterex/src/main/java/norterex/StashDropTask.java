/*
 * Repository operation that drops the given stash ids in list order through a single stash
 * command. Afterwards it notifies the change listener with an EMPTY change so views refresh. It
 * returns no follow-up UI task.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class StashDropTask extends SingleRepositoryOperation {
	/**
	 * Raw list of stash commit ids; its iteration order is the order of the drops.
	 */
	private final List stashes;

	public StashDropTask(final RepoPaths repository, final List stashes) {
		super(repository);
		this.stashes = stashes;
	}

	@Override
	protected EdtTask runOnRepository(
	@NotNull
			final TaskContext side,
	@NotNull
			final RepositoryClient environment,
	@NotNull
			final CommandOutputSink operationContext,
	@NotNull
			final RepositoryChangeListener modelListener,
	@NotNull
			final ProgressSink progressHandler,
	@NotNull
			final Flag customHandler) throws GitException {
		OperationsLog.info("Stash drop " + side + ": " + stashes);
		final StashCommand stash = environment.createStashCommand();
		// Drops run one at a time. An exception on one ends the loop, which leaves the later
		// stashes in place and skips the change notification.
		for (final Iterator iter = stashes.iterator(); iter.hasNext(); ) {
			// The raw list must hold Sha1Digest elements; any other type throws ClassCastException
			// here.
			final Sha1Digest stashId = (Sha1Digest) iter.next();
			stash.dropStash(stashId, operationContext.getMonitor());
		}
		modelListener.notifyChanged(side, ChangeType.EMPTY, false);
		return null;
	}
}
