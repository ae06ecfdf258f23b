/*
 * Service bound to one Git repository, which CommentTimestamp wraps in a ClientSession to read
 * commit refs and the head commit. It reports PersonIdent2.UNKNOWN as the current identity.
 */
package norterex;

import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callbacks for a review session: every notification is a no-op and runQuery always returns
 * false, so nothing is reported.
 */
class ReviewSession implements FlowServiceBase {

	/**
	 * Created once in the constructor and returned by each getRandom call, so all callers share
	 * one generator per session.
	 */
	private final Random random;

	final GitRepository owner;

	ReviewSession(GitRepository repository) {
		this.owner = repository;
		random = new Random();
	}

	@Override
	public GitRepository getGitRepository() {
		return owner;
	}

	@Override
	public void loadCommits(@NotNull Textual textual, @NotNull List list, boolean force, boolean quiet, @NotNull OutputListener output, @NotNull ProgressSink progress) {
	}

	@Override
	public boolean runQuery(@NotNull Textual textual, @NotNull List list, boolean force, @NotNull OutputListener output, @NotNull ProgressSink progress) {
		return false;
	}

	@Override
	public void updateRefAt(@NotNull CommitRef3 branch, @NotNull Sha1Digest id, @Nullable String message, @NotNull OutputListener output) {
	}

	@Override
	public void updateRef(@NotNull CommitRef3 branch, OutputListener output) {
	}

	@Override
	public void refreshAll() {
	}

	@Override
	public Random getRandom() {
		return random;
	}

	@Override
	public PersonIdent2 getCurrentRef() {
		return PersonIdent2.UNKNOWN;
	}
}
