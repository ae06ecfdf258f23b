/*
 * Base for revisions keyed by a CommitSequenceKey built from a repository entry and a serial
 * number. Each revision holds an optional link to another revision, and that link alone drives the
 * content hash and content equality defined here.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRevisionBase extends AbstractPullRequestActivity {
	private final AbstractRevisionBase parent;

	protected AbstractRevisionBase(
			@NotNull
			final BitbucketRepositoryId entry,
			final long serial,
			@NotNull final
			Sha1Digest revisionId,
			@NotNull final
			Date timestamp,
			@NotNull final
			AuthorName author,
			@NotNull final
			String subject,
			@Nullable final
			AbstractRevisionBase parent
	) {

		// Entry and serial arrive separately and are combined into one CommitSequenceKey before
		// they reach the superclass.
		super(new CommitSequenceKey(entry, serial), revisionId, timestamp, author, subject, false);
		this.parent = parent;
	}

	@Override
	protected int computeHash() {
		return hashOf(parent);
	}

	@Override
	protected boolean equalsContent(final AbstractPullRequestActivity si) {
		// Casts si, so callers must pass an AbstractRevisionBase; a null parent on either side
		// goes to sameSubject unchanged.
		return sameSubject(parent, ((AbstractRevisionBase)si).parent);
	}

	@Nullable
	public final AbstractRevisionBase getParent() {
		return parent;
	}

}
