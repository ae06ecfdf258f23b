package norterex;

import java.util.function.Consumer;

/**
 * Confirms tracking of the single matching remote branch, stored in localBranch despite its name.
 */
class TrackRemoteConfirmedTask extends OptionHandler2 {
	
	final Consumer<BranchAddResult> callback;
	final CommitRef3 branch;
	final CommitRef3 localBranch;
	
	TrackRemoteConfirmedTask(Consumer<BranchAddResult> callback, CommitRef3 branch, CommitRef3 remoteBranch) {
		this.callback = callback;
		this.branch = branch;
		localBranch = remoteBranch;
	}

	@Override
	protected void resetCache() {
		callback.accept(new BranchAddResult(branch, true, localBranch));
	}
}
