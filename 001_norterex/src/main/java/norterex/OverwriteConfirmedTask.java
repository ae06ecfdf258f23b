/*
 * Dialog handler that, in resetCache, reports the branch to the callback with true and no remote
 * branch, marking a confirmed overwrite.
 */
package norterex;

import java.util.function.Consumer;

class OverwriteConfirmedTask extends OptionHandler2 {
	
	final Consumer<BranchAddResult> callback;
	final CommitRef3 branch;
	
	OverwriteConfirmedTask(Consumer<BranchAddResult> callback, CommitRef3 branch) {
		this.callback = callback;
		this.branch = branch;
	}

	@Override
	protected void resetCache() {
		callback.accept(new BranchAddResult(branch, true, null));
	}
}
