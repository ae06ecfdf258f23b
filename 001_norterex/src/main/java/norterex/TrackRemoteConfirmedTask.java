/*
 * Dialog handler that, in resetCache, passes the new branch with true and the one matching remote
 * branch to the callback, the counterpart of OverwriteConfirmedTask, which passes no remote.
 */
package norterex;

import java.util.function.Consumer;

/**
 * Confirms tracking of the single matching remote branch.
 */
class TrackRemoteConfirmedTask extends OptionHandler2 {
	
	final Consumer<BranchAddResult> callback;
	final CommitRef3 branch;
	final CommitRef3 remoteBranch;
	
	TrackRemoteConfirmedTask(Consumer<BranchAddResult> callback, CommitRef3 branch, CommitRef3 remoteBranch) {
		this.callback = callback;
		this.branch = branch;
		this.remoteBranch = remoteBranch;
	}

	@Override
	protected void resetCache() {
		callback.accept(new BranchAddResult(branch, true, remoteBranch));
	}
}
