/*
 * Git step run once the start point is known. It creates the feature branch at the first commit of
 * resetTarget, checks it out, and, if a second commit is present, moves the main branch head
 * there. When more than one main branch exists it also writes the base configuration that links
 * the feature to its main branch. The pair's first value must be a Sha1Digest; the second is null
 * when no reset is needed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FeatureStartCallback
extends OperationStep {
    final RepositoryClient repository;
    final NullablePair resetTarget;
    final OutputListener target;
    final Repository6 treeHolder;
    final FeatureStartOperation operation;

    FeatureStartCallback(FeatureStartOperation featureStartOperation, RepositoryClient repositoryClient, NullablePair nullablePair, OutputListener outputListener, Repository6 repository6) {
        this.operation = featureStartOperation;
        this.repository = repositoryClient;
        this.resetTarget = nullablePair;
        this.target = outputListener;
        this.treeHolder = repository6;
    }

    @Override
    public boolean run(@NotNull RepositoryClient rc, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
        this.repository.createBranchCommand().create(this.operation.branchName, new DigestLabel((Sha1Digest)this.resetTarget.first), false, this.target);
        // Runs after create because the branch only exists once the preceding call has made it.
        this.repository.createGitCheckoutCommand().checkout(this.operation.branchName, null, false, false, true, this.target, SubProgress.subRange(progress, 0L, 2L));
        if (this.resetTarget.second != null) {
            this.repository.createRefCommand().updateRef(this.operation.mainBranch.getResolvedHead(), (Sha1Digest)this.resetTarget.second, "Start feature '" + this.operation.branchName.getNameWithoutRemote() + "', resetting main branch", this.target);
        }
        // With a single main branch there is no choice to record, so the base configuration is
        // written only when several exist.
        if (this.operation.mainBranches.size() > 1) {
            rc.openRepository().getHandle().reopen();
            FlowOperations.writeBaseConfig(this.operation.branchName, this.operation.mainBranch.getResolvedHead(), false, this.treeHolder);
        }
        return true;
    }
}
