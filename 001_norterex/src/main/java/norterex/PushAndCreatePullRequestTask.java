/*
 * Background operation that calls CreatePullRequestAction.pushBranch with the branch, plan,
 * follow-up, client and scope held by its owner, combined with the output, progress and flag of
 * the current run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PushAndCreatePullRequestTask extends AbstractDisabledOperation
{
	final PushAndCreatePullRequest owner;

	PushAndCreatePullRequestTask(PushAndCreatePullRequest owner, RepoPaths treeData)
	{
		super(treeData);
		this.owner = owner;
	}

	@Nullable
	@Override
	protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag flag)
			throws GitException
	{
		CreatePullRequestAction.pushBranch(owner.branch, owner.pushConfig, owner.onDone, owner.environment, output, progress, flag, owner.monitor);
		// No follow-up task is needed on the event thread.
		return null;
	}
}
