/*
 * Re-checks a scoped operation in the background: it reopens the operation's branches through the
 * client factory, then returns a UI task. If nothing was found, or the operation no longer applies
 * to what was found, that task refreshes the project environment and shows a warning.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ApplicabilityCheckedOperation extends CommandOperation {
	final ScopedOperation operation;

	ApplicabilityCheckedOperation(ScopedOperation scope) {
		this.operation = scope;
	}

	@Override
	protected EdtTask doRun(@NotNull ProgressSink monitor, @NotNull Flag cancelCheck) throws GitException {
		RepositoryClientFactory factory = this.operation.context.getClientFactory();
		Set foundBranches = this.operation.filterBranches(this.operation.branches, factory);
		return (context) -> {
			// A size of zero skips the isApplicable call, so subclasses never see an empty set
			// here.
			if (foundBranches.size() <= 0 || !this.operation.isApplicable(foundBranches)) {
				this.operation.context.getProjectEnvironment().refresh();
				MessageDialogs.showWarningLater("shRootRereadOperationNotApplicableAnymore", "Operation Inapplicable", "Operation is not applicable anymore on the selected repositories.", "After refreshing Git meta information from file system, the operation has been found to be not applicable anymore.", false, context);
			}

		};
	}
}
