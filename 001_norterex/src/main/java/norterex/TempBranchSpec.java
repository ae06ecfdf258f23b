/*
 * Tells CheckoutCommitCommand which branch a commit checkout lands on: either a given branch, or
 * none, in which case a name is generated from the prefix plus a number.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TempBranchSpec {
	/**
	 * Null when built through ofPrefix.
	 */
	final CommitRef3 branch;
	@NotNull
	final String prefix;

	public static TempBranchSpec ofPrefix(@NotNull String prefix) {
		return new TempBranchSpec(null, prefix);
	}

	public static TempBranchSpec ofBranch(@NotNull CommitRef3 branch, @NotNull String prefix) {
		return new TempBranchSpec(branch, prefix);
	}

	private TempBranchSpec(@Nullable CommitRef3 branch, @NotNull String prefix) {
		this.branch = branch;
		this.prefix = prefix;
	}
}
