/*
 * Concrete branched revision that forwards every constructor argument unchanged and adds no state,
 * so its hashing, equality and reference access are exactly those of AbstractBranchedRevision.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchRevision extends AbstractBranchedRevision {
	public BranchRevision(@NotNull BitbucketRepositoryId entry, long serial, @NotNull Sha1Digest commitId, @NotNull Date committerDate, @NotNull AuthorName committerName, @NotNull String subject, RevisionDetails ref, @Nullable AbstractRevisionBase rev) {
		super(entry, serial, commitId, committerDate, committerName, subject, ref, rev);
	}
}
