/*
 * Comment attached to a commit rather than a file: it reports no file path, and getCommit3 exposes
 * the repository id from the activity's remote.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitComment extends AbstractComment implements LogChooserHost {

	public CommitComment(
			@NotNull final AbstractPullRequestActivity remote,
			@NotNull final String notification,
			@NotNull final LinkCreator linkCreator ) {
		super( remote, notification, linkCreator );
	}

	@Override
	public @Nullable FsPath getRef() {
		return null;
	}

	public @NotNull RepositoryId getCommit3() {
		return getCommit().getRemote();
	}
}
