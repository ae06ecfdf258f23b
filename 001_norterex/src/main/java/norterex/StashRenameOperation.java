/*
 * Repository operation that renames a stash by dropping the entry for a commit and storing that
 * same commit again with a new message, then reporting a change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StashRenameOperation extends SingleRepositoryOperation {
	private final Sha1Digest commit;
	private final String newName;

	public StashRenameOperation(@Nullable String newName, @NotNull RepoPaths paths, @NotNull Sha1Digest commit) {
		super(paths);
		this.commit = commit;
		this.newName = newName;
	}

	@Override
	@Nullable
	protected EdtTask runOnRepository(
			@NotNull TaskContext side, @NotNull RepositoryClient client, @NotNull CommandOutputSink output,
			@NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
		LOG.info("Stash rename " + side + " " + this.commit);
		OutputListener monitor = output.getMonitor();
		StashCommand revertCommand = client.createStashCommand();
		// Both steps use the same monitor, and newName may be null because the constructor accepts
		// null.
		revertCommand.dropStash(this.commit, monitor);
		revertCommand.storeStash(this.commit, this.newName, monitor);
		listener.notifyChanged(side, ChangeType.EMPTY, false);
		return null;
	}
}
