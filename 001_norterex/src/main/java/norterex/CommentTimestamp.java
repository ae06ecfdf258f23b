/*
 * Loads a millisecond timestamp for a repository by wrapping it in a review session and a client
 * session, returning null when the session has no commit refs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommentTimestamp {

	private final long millis;

	@Nullable
	public static CommentTimestamp load(@NotNull GitRepository repository)
		throws SourceException, RepositoryException, GitStateException
	{
		ReviewSession reviewDatabase = new ReviewSession(repository);
		ClientSession session = new ClientSession(reviewDatabase);

		CommitRefs lastfm = session.getCommitRefs();
		if (lastfm == null) {
			return null;
		}

		CommitData head = session.getHeadCommit();
		// Commit time is scaled by 1000 to milliseconds, e.g. 1700000000 becomes 1700000000000;
		// with no head commit the timestamp is 0.
		long millis = head != null ? head.getCommitTime() * 1000L : 0L;
		return new CommentTimestamp(millis);
	}

	private CommentTimestamp(long millis) {
		this.millis = millis;
	}

	public long getMillis() {
		return millis;
	}
}
