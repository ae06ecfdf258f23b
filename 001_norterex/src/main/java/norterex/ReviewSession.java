package norterex;

import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callbacks for a review session: every notification is a no-op and tryExecute always returns
 * false, so nothing is reported.
 */
class ReviewSession implements CommandContext2 {

	private final Random random;

	final GitRepository owner;

	ReviewSession(GitRepository repository) {
		this.owner = repository;
		// One Random per session, returned by getRandom on every call.
		random = new Random();
	}

	@Override
	public GitRepository getConnection() {
		return owner;
	}

	@Override
	public void execute(@NotNull Textual textual, @NotNull List list, boolean force, boolean quiet, @NotNull OutputListener output, @NotNull ProgressSink progress) {
	}

	@Override
	public boolean tryExecute(@NotNull Textual textual, @NotNull List list, boolean force, @NotNull OutputListener output, @NotNull ProgressSink progress) {
		return false;
	}

	@Override
	public void fetchRef(@NotNull CommitRef3 branch, @NotNull Sha1Digest id, @Nullable String message, @NotNull OutputListener output) {
	}

	@Override
	public void fetchRefs(@NotNull CommitRef3 branch, OutputListener output) {
	}

	@Override
	public void disconnect() {
	}

	@Override
	public Random getRandom() {
		return random;
	}

	@Override
	public PersonIdent2 getCredentials() {
		return PersonIdent2.DEFAULT;
	}
}
