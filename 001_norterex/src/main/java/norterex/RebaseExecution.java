/*
 * Operation step that runs the owning action's rebase over progress 0 to 8 of 10. If the rebase
 * reports completion and a finish ref is configured, it checks that ref out, merges the rebased
 * HEAD into it with fast-forward allowed, and applies the commit message template. The finish ref
 * is then cleared from the repository config and saved, even if the finishing steps throw.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseExecution extends OperationStep {
    final TaskContext repository;
    final RepositoryClient environment;
    final CommandOutputSink client;
    final AbstractRebaseAction parentAction;

    RebaseExecution(AbstractRebaseAction parentAction, TaskContext repository, RepositoryClient environment, CommandOutputSink client) {
        this.parentAction = parentAction;
        this.repository = repository;
        this.environment = environment;
        this.client = client;
    }

    @Override
    public boolean run(@NotNull RepositoryClient environment, @NotNull CommandOutputSink client, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressMonitor, @NotNull Flag flag)
            throws GitException {
        int progressWeight = 10;
        int rebaseWeight = 8;
        // Uses the fields captured at construction rather than the run parameters of the same
        // names.
        boolean completed = this.parentAction.executeRebase(this.repository, this.environment, this.client, SubProgress.createRangeStarted(progressMonitor, 0, rebaseWeight, progressWeight));
        try {
            if (completed) {
                Repository6 repo = this.environment.openRepository();
                // HEAD is read before the checkout, so the merge target is the rebased commit
                // rather than the finish ref's tip.
                Sha1Digest commitId = repo.getRequiredHead();
                GitConfig config = GitConfig.forRepository(repo);
                CommitRef3 finishRef = config.getFinishRef();
                if (finishRef != null) {
                    this.environment.createGitCheckoutCommand().checkout(finishRef, null, false, false, false, this.client.getMonitor(),
                            SubProgress.createRangeStarted(progressMonitor, rebaseWeight, 9, progressWeight));
                    this.environment.createMergeCommand().merge(new DigestLabel(commitId), true, MergeStrategy.FF_ALLOWED, null, this.client.getMonitor());
                    CommitMessageTemplate.applyTo(repo);
                }
            }
        } finally {
            GitConfig config2 = GitConfig.forPath(this.environment.getPath(), this.environment.getGitExecutable().getRepositoryConfig());
            config2.setFinishRef(null);
            config2.save();
        }
        return true;
    }
}
