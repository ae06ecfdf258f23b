package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Outcome of preparing a new branch: its ref, whether an existing branch of that name may be
 * overwritten, and the remote branch it should track, if any.
 */
public final class BranchAddResult {
	@NotNull
	private final CommitRef3 branch;
	private final boolean overwrite;
	@Nullable
	private final CommitRef3 remoteBranch;

	/**
	 * branch must not be null; remoteBranch is null when the new branch tracks nothing.
	 */
	public BranchAddResult(@NotNull CommitRef3 branch, boolean overwrite, @Nullable CommitRef3 remoteBranch) {
		this.branch = branch;
		this.overwrite = overwrite;
		this.remoteBranch = remoteBranch;
	}

	@NotNull
	public CommitRef3 getBranch() {
		return branch;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	@Nullable
	public CommitRef3 getRemoteBranch() {
		return remoteBranch;
	}
}
