package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Drops each listed stash in list order, then sends a single stash change notification for the
 * side.
 */
final class StashDropTask extends SingleRepositoryOperation {
	private final List stashes;

	public StashDropTask(final TreeData repository, final List stashes) {
		super(repository);
		this.stashes = stashes;
	}

	@Override
	protected CommandHandle runOnRepository(
	@NotNull
			final ChangeSide side,
	@NotNull
			final ClientEnvironment environment,
	@NotNull
			final OperationContext operationContext,
	@NotNull
			final ModelListener2 modelListener,
	@NotNull
			final ProgressMonitor2 progressHandler,
	@NotNull
			final ProgressMonitor customHandler) throws GitException {
		Log2.info("Stash drop " + side + ": " + stashes);
		final StashCommand stash = environment.createStashCommand();
		for (final Iterator iter = stashes.iterator(); iter.hasNext(); ) {
			// The raw list must hold CommitId elements; any other type throws ClassCastException
			// here.
			final CommitId stashId = (CommitId) iter.next();
			stash.dropStash(stashId, operationContext.getMonitor());
		}
		// Sent once after all drops, and only if every drop returned without throwing.
		modelListener.notifyChanged(side, ChangeType.stash, false);
		return null;
	}
}
