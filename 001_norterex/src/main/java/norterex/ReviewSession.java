package norterex;

import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callbacks for a review session: every notification is a no-op and shouldNotify always returns
 * false, so nothing is reported.
 */
class ReviewSession implements ReviewCallbacks {

	private final Random random;

	final GitRepository owner;

	ReviewSession(GitRepository repository) {
		this.owner = repository;
		// One Random per session, returned by getRandom on every call.
		random = new Random();
	}

	@Override
	public GitRepository getOwner() {
		return owner;
	}

	@Override
	public void notifyUpdate(@NotNull Textual textual, @NotNull List list, boolean force, boolean quiet, @NotNull OutputListener output, @NotNull ProgressSink progress) {
	}

	@Override
	public boolean shouldNotify(@NotNull Textual textual, @NotNull List list, boolean force, @NotNull OutputListener output, @NotNull ProgressSink progress) {
		return false;
	}

	@Override
	public void notifyEvent(@NotNull CommitRef3 branch, @NotNull Sha1Digest id, @Nullable String message, @NotNull OutputListener output) {
	}

	@Override
	public void notifyChange(@NotNull CommitRef3 branch, OutputListener output) {
	}

	@Override
	public void onFinished() {
	}

	@Override
	public Random getRandom() {
		return random;
	}

	@Override
	public PersonIdent2 getDefaultDate() {
		return PersonIdent2.DEFAULT;
	}
}
