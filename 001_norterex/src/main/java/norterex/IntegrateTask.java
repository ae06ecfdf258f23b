package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the Integrate Main steps in order: fetch, integrate the remote branch, integrate the main
 * branch, push. The first step that returns a task ends the run with that task.
 */
final class IntegrateTask extends SingleRepositoryOperation {
    final IntegrateOperation owner;
    final CommitRef3 featureBranch;
    final IntegrationSteps steps;
    @Nullable
    final CommitRef3 trackedBranch;
    final String mainBranchName;
    final OperationHost operationHost;
    final ActionOptions actionOptions;
    final CommandContext commandContext;

    IntegrateTask(IntegrateOperation owner, RepositoryInfo workspace, CommitRef3 featureBranch, IntegrationSteps steps, @Nullable CommitRef3 trackedBranch, String mainBranchName, OperationHost operationHost, ActionOptions actionOptions, CommandContext commandContext) {
        super(workspace);
        this.owner = owner;
        this.featureBranch = featureBranch;
        this.steps = steps;
        this.trackedBranch = trackedBranch;
        this.mainBranchName = mainBranchName;
        this.operationHost = operationHost;
        this.actionOptions = actionOptions;
        this.commandContext = commandContext;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancelFlag) throws GitException {
        LOG.info("Integrate " + context + " (feature=" + this.featureBranch + ";main=" + this.mainBranchName + ")");
        GitRepository repository = client.openRepository().getHandle();
        ObjectHolder repoContextHolder = new ObjectHolder(RepoContext4.open(repository, true));

        // Without a remote there is nothing to fetch, and the fetched commits need no review.
        if (this.owner.remote != null) {
            RepoContext4 oldContext = (RepoContext4)repoContextHolder.getNonNullValue();
            IntegrateOperation.fetchTrackedBranches(this.owner.remote, oldContext, this.featureBranch, this.owner.mainBranch, client, progress, repository);
            IntegrateOperation.refreshRefs(repository, repoContextHolder);
            this.steps.markFetched();
            EdtTask task = this.owner.checkFetchedCommits(this.trackedBranch, oldContext, (RepoContext4)repoContextHolder.getNonNullValue(), this.mainBranchName, this.steps);
            if (task != null) {
                return task;
            }
        }

        EdtTask task = this.owner.integrateRemoteChanges(this.featureBranch, this.trackedBranch, this.mainBranchName, repoContextHolder, repository, output.getMonitor(), client, this.steps, progress, cancelFlag);
        this.steps.markRemoteIntegrated();
        if (task != null) {
            return task;
        }

        task = this.owner.resolveDivergedMain(this.owner.mainBranch, (RepoContext4)repoContextHolder.getNonNullValue(), repository, this.steps);
        if (task != null) {
            return task;
        }

        task = this.owner.integrateMainBranch(this.featureBranch, this.owner.mainBranch, repoContextHolder, repository, output, changeListener, client, this.operationHost, this.actionOptions, this.steps, progress, cancelFlag);
        this.steps.markIntegrated();
        if (task != null) {
            return task;
        }

        IntegrateOperation.refreshRefs(repository, repoContextHolder);
        return this.owner.pushFeatureBranch(this.featureBranch, this.trackedBranch, repoContextHolder, this.owner.remote, client, output, client.getRepository(), this.mainBranchName, this.commandContext);
    }
}
