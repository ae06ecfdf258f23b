package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository operation that fetches the pull request item through the connector and then runs a
 * cherry-pick command on its branch ref.
 */
class ApproveSubmitTask extends AbstractDisabledOperation {

	final ApprovePullRequestTask task;

	ApproveSubmitTask(ApprovePullRequestTask task, TreeData data) {
		super(data);
		this.task = task;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	@Nullable
	protected CommandHandle runOnRepository(
            @NotNull ChangeSide treeData,
            @NotNull ClientEnvironment clientEnvironment,
            @NotNull OperationContext operationContext,
			@NotNull ModelListener2 listener,
            @NotNull ProgressMonitor2 progressMonitor,
            @NotNull ProgressMonitor flag
    ) throws GitException {
		// The cast assumes the entry's record is a PullRequestItem2; any other record type throws
		// ClassCastException.
		CommitResult repo = task.action.connector.connect(task.commit);
		PullRequestItem2 item = (PullRequestItem2) task.pullRequest.getRecord();
		repo.fetch(item);
		BranchRef2 base = RefLogValue.branchRefOf(item);
		CherryPickCommand approvePullRequest = clientEnvironment.createCherryPickCommand();
		approvePullRequest.run(base, operationContext.getMonitor());
		return null;
	}

}
