/*
 * Runs a user-requested cleanup on one repository. Its four flags are fixed at construction and
 * read once in runOnRepository, which runs reflog expiry, gc and LFS prune in that order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CleanupRepositoryTask extends SingleRepositoryOperation {
	private final boolean pruneUntilNow;
	private final boolean aggressive;
	private final boolean reflogExpireNow;
	private final boolean lfsPrune;

	public CleanupRepositoryTask(RepoPaths changes, boolean pruneUntilNow, boolean aggressive, boolean reflogExpireNow, boolean lfsPrune) {
		super(changes);
		this.pruneUntilNow = pruneUntilNow;
		this.aggressive = aggressive;
		this.reflogExpireNow = reflogExpireNow;
		this.lfsPrune = lfsPrune;
	}

	@Override
	@Nullable
	protected EdtTask runOnRepository(@NotNull TaskContext sinks, @NotNull RepositoryClient session, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener complexAction, @NotNull ProgressSink progressSink, @NotNull Flag cancelFlag) throws GitException {
		LOG.info("Cleanup " + sinks + "; pruneUntilNow=" + this.pruneUntilNow + ", aggressive=" + this.aggressive + ", reflogExpireNow=" + this.reflogExpireNow + ", lfsPrune=" + this.lfsPrune);
		// Reflog expiry runs before gc, so objects kept alive only by old reflog entries are
		// already unreachable when gc runs and can be pruned.
		if (this.reflogExpireNow) {
			session.createGarbageCollect().expireReflog(output.getMonitor(), progressSink);
		}
		// pruneUntilNow and aggressive go straight to gc. Each step creates a fresh
		// garbage-collect command from the session.
		session.createGarbageCollect().gc(this.pruneUntilNow, this.aggressive, output.getMonitor(), progressSink);
		if (this.lfsPrune) {
			session.createLfsCommand().prune(output.getMonitor());
		}
		// No follow-up task is returned once the git steps finish.
		return null;
	}
}
