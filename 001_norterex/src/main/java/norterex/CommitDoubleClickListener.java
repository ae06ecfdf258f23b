/*
 * Callback for a double-clicked commit row; every argument except the state may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitDoubleClickListener {
	void notifyDoubleClick(@Nullable Sha1Digest commitHash, @Nullable BranchState branchState, @NotNull BranchState2 state, @Nullable StashReflogEntry stash);
}
