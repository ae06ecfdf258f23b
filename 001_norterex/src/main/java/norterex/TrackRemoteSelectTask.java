/*
 * Dialog handler for the case of other than one match: resetCache reads the dialog's
 * selectedBranch at that moment, not at construction, and reports it with the new branch and true.
 */
package norterex;

import java.util.function.Consumer;

class TrackRemoteSelectTask extends OptionHandler2 {
	
	final Consumer<BranchAddResult> callback;
	final CommitRef3 branch;
	final RemoteBranchTrackingDialog selector;
	
	TrackRemoteSelectTask(Consumer<BranchAddResult> callback, CommitRef3 branch, RemoteBranchTrackingDialog trackingDialog) {
		this.callback = callback;
		this.branch = branch;
		selector = trackingDialog;
	}

	@Override
	protected void resetCache() {
		callback.accept(new BranchAddResult(branch, true, selector.selectedBranch));
	}
}
