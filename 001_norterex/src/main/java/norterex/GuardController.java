package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the guard spec and the target of a repository model; accessed while holding this instance's lock.
 */
class GuardController {

	/**
	 * Model for guard checks
	 */
	private GuardSpec guard;

	/**
	 * Selected revision
	 */
	private RevisionSpec target;

	/**
	 * Counter returned by {@link #nextVersion()}
	 */
	private int version;

	public GuardController(@NotNull final GuardSpec guard, @NotNull final RevisionSpec target) {
		this.guard = guard;
		this.target = target;
	}

	public GuardSpec getGuard() {
		// Each accessor asserts that the caller holds this instance's lock, so reads and updates
		// of guard, target and version never interleave.
		Assertions.assertTrue(Thread.holdsLock(this));
		return this.guard;
	}

	public RepositoryModel getModel() {
		return this.getGuard().model;
	}

	public AncestorScope getScope() {
		return this.getGuard().scope;
	}

	public RevisionSpec getTarget() {
		Assertions.assertTrue(Thread.holdsLock(this));
		return this.target;
	}

	public int nextVersion() {
		Assertions.assertTrue(Thread.holdsLock(this));
		// Pre-increment, so the first call returns 1 and 0 is never handed out.
		return ++version;
	}

	/**
	 * Updates the guard spec and/or the target and logs the change.
	 *
	 * @param guard To update the guard to a new model, or {@code null} to leave it unchanged
	 * @param target To update the reference to a target revision, or {@code null} to leave it unchanged
	 * @param reason Reason for the log message
	 */
	public void update(@Nullable final GuardSpec guard, @Nullable final RevisionSpec target, @NotNull final String reason) {
		Assertions.assertTrue(Thread.holdsLock(this));

		// A call with both arguments null would change nothing, so it is rejected.
		Assertions.assertTrue(guard != null || target != null);

		if (guard != null) {
			this.guard = guard;
		}
		if (target != null) {
			this.target = target;
		}

		// Read after the assignments, so the logged revision belongs to the new model when one was
		// given. The model's options must be a RevisionSpec, or this cast fails.
		final int revision = ((RevisionSpec) this.getModel().getOptions()).revision;
		if (guard != null && target != null) {
			ModelManager.log.info(
					"Guard set to model " + guard.model + " (R" + revision + ") and target " + target + ": " + reason);
		} else if (guard != null) {
			ModelManager.log.info("Guard set to model " + guard.model + " (R" + revision + "), target remains " + this.target + ": " + reason);
		} else if (target != null) {
			ModelManager.log.info("Guard set to target " + target + ", model remains " + this.guard.model + " (R" + revision + "): " + reason);
		}
	}
}
