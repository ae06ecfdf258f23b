/*
 * Adds a RevisionDetails reference to the revision base and makes it part of both hashing and
 * content equality, so two branched revisions match only when their base content and their
 * references both match.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractBranchedRevision extends AbstractRevisionBase {
	private final RevisionDetails ref;

	protected AbstractBranchedRevision(@NotNull BitbucketRepositoryId entry, long serial, @NotNull Sha1Digest commitId, @NotNull Date committerDate, @NotNull AuthorName committerName, @NotNull String subject, RevisionDetails ref, @Nullable AbstractRevisionBase rev) {
		super(entry, serial, commitId, committerDate, committerName, subject, rev);
		this.ref = ref;
	}

	@Override
	protected int computeHash() {
		// XOR folds the reference's hash into the base hash, which comes only from the parent.
		return super.computeHash() ^ hashOfRequest(this.ref);
	}

	@Override
	protected boolean equalsContent(AbstractPullRequestActivity si) {
		// The cast runs only after the base check passes, and it needs si to be an
		// AbstractBranchedRevision.
		return super.equalsContent(si) && sameRequest(this.ref, ((AbstractBranchedRevision) si).ref);
	}

	@NotNull
	public final RevisionDetails getRef() {
		return this.ref;
	}

}
