/*
 * Immutable summary of a branch ref: its tracked ref, whether it is checked out, and merge and
 * delete flags. The flags are derived once in the factory from the ahead and behind counts, and
 * only that factory builds instances.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchState
{
	public static BranchState of( @NotNull CommitRef3 branch, @Nullable CommitRef3 trackedBranch, boolean isCurrent, @Nullable Integer ahead, @Nullable Integer behind )
	{
		// Mergeable for a branch when the counts are unknown, when it is ahead, or when nothing is
		// tracked. Example: ahead 0 with a tracked ref gives false.
		boolean mergeable = ( branch.isBranch() && ( ahead == null || ahead > 0 || trackedBranch == null ) );
		boolean deletable = isResettable( branch, ahead, behind );

		return new BranchState( branch, trackedBranch, isCurrent, mergeable, deletable );
	}

	public static boolean isResettable( @NotNull CommitRef3 branch, @Nullable Integer ahead, @Nullable Integer behind )
	{
		// True only for a branch strictly behind with nothing ahead. Example: ahead 0 or null and
		// behind 3 gives true; ahead 1 and behind 3 gives false; behind null gives false.
		return ( branch.isBranch() && behind != null && behind > 0 && ( ahead == null || ahead == 0 ) );
	}

	public static boolean isLocalBranch( @NotNull CommitRef3 item )
	{
		return item.isBranch();
	}

	/////////////////////////////////////////////////////

	private BranchState( @NotNull CommitRef3 branch, @Nullable CommitRef3 trackedBranch, boolean current, boolean mergeable, boolean deletable )
	{
		this.branch = branch;
		this.trackedBranch = trackedBranch;
		this.checkedOut = current;
		this.mergeable = mergeable;
		this.deletable = deletable;
	}

	@Override
	public String toString()
	{
		return branch.toString();
	}

	private final CommitRef3 branch;
	private final CommitRef3 trackedBranch;
	private final boolean checkedOut;
	private final boolean mergeable;
	private final boolean deletable;

	public CommitRef3 getBranch()
	{
		return branch;
	}

	@Nullable
	public CommitRef3 getTrackedBranch()
	{
		return trackedBranch;
	}

	public boolean isCheckedOut()
	{
		return checkedOut;
	}

	public boolean isMergeable()
	{
		return mergeable;
	}

	public boolean isDeletable()
	{
		return deletable;
	}
}
