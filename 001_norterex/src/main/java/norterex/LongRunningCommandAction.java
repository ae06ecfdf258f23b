/*
 * Action that is always enabled and, on each run, submits two batch jobs and registers five
 * countdown commands under one operation name. createTask numbers each command from an instance
 * counter that is never reset, so the numbers keep rising across runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class LongRunningCommandAction extends AbstractCommitAction {

	private int counter;

	public LongRunningCommandAction(RevisionViewModel navigator) {
		super(navigator);
	}

	@Override
	protected boolean canRun(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		return true;
	}

	@Override
	protected void execute(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		ctx.getWorkspace().submit(new FirstLongRunningBatchJob(this, ctx, repoCtx));
		ctx.getWorkspace().submit(new SecondLongRunningBatchJob(this, ctx, repoCtx));
		ctx.getWorkspace().registerCommand(createTask(repoCtx, ctx), new OperationName("Long Running Command"));
		ctx.getWorkspace().registerCommand(createTask(repoCtx, ctx), new OperationName("Long Running Command"));
		ctx.getWorkspace().registerCommand(createTask(repoCtx, ctx), new OperationName("Long Running Command"));
		ctx.getWorkspace().registerCommand(createTask(repoCtx, ctx), new OperationName("Long Running Command"));
		ctx.getWorkspace().registerCommand(createTask(repoCtx, ctx), new OperationName("Long Running Command"));
	}

	final @NotNull SingleRepositoryOperation createTask(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		int c;
		// The lock makes read-and-increment atomic, so concurrent calls never share a number; the
		// first command ever created gets 0.
		synchronized (this) {
			c = counter++;
		}
		return new CountdownCommand(this, repoCtx.getRepository(), c, ctx);
	}
}
