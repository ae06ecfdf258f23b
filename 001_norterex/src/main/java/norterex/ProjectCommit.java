/*
 * A review comment tied to a commit on a named ref. It adds a CommentAnchor and the ref name to
 * the inherited comment data and folds both into the hash and equality checks.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectCommit extends BitBucketAbstractComment implements AnchorProvider {
	private final CommentAnchor provider;
	private final String refName;

	public ProjectCommit(@NotNull GitLabProjectId project, long activityId, long version, @NotNull String refName, @NotNull Sha1Digest commit, @NotNull Date date, @NotNull AuthorName author,
						 @NotNull CommentAnchor anchor, @NotNull String text, @NotNull BitBucketInlineComment context, @Nullable BitBucketAbstractComment parent) {
		super(project, activityId, version, commit, date, author, text, context, parent);
		this.refName = refName;
		this.provider = anchor;
	}

	@Override
	public @NotNull CommentAnchor getAnchor() {
		return provider;
	}

	@Override
	protected int computeHash() {
		return super.computeHash() ^ provider.hashCode() ^ refName.hashCode();
	}

	@Override
	protected boolean equalsContent(AbstractPullRequestActivity si) {
		// The cast runs only after super.equalsContent returns true, because && short-circuits; if
		// a non-ProjectCommit got past that check, the cast would throw ClassCastException.
		return super.equalsContent(si) && Objects.equals(provider, ((ProjectCommit) si).provider) && Objects.equals(refName, ((ProjectCommit) si).refName);
	}

	public @NotNull String getRefName() {
		return refName;
	}
}
