/*
 * Result of CommitRelation.mergeWith: the ahead/behind status, the two refs compared and their
 * resolved ids. The ids are null when a side didn't resolve, in which case the status is diverged.
 * The fields are public and mutable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeOutcome {
	MergeOutcome(@NotNull AheadBehindStatus result, @NotNull CommitRef3 leftCommit, @NotNull CommitRef3 rightCommit,
		@Nullable Sha1Digest leftVersion, @Nullable Sha1Digest rightVersion)
	{
		this.result = result;
		this.leftCommit = leftCommit;
		this.rightCommit = rightCommit;
		this.leftVersion = leftVersion;
		this.rightVersion = rightVersion;
	}

	@NotNull public AheadBehindStatus result;
	@NotNull public CommitRef3 leftCommit;
	@NotNull public CommitRef3 rightCommit;
	@Nullable public Sha1Digest leftVersion;
	@Nullable public Sha1Digest rightVersion;
}
