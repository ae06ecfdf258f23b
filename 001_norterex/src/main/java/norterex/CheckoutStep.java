/*
 * One step of a local-branch checkout, run through SubmodulesUpdater by
 * LocalBranchCheckoutOperation, reading the branch, merge flag and shared settings from its owner.
 * run always ends with performCheckout and returns true; when a tracked-branch merge is requested
 * it first checks out with stash-on-demand and fast-forwards.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CheckoutStep extends OperationStep {

    /**
     * Client and output captured at construction; run uses these rather than its own environment
     * and target parameters.
     */
    final RepositoryClient environment;
    final CommandOutputSink target;
    final TaskContext branchName;
    final LocalBranchCheckoutOperation owner;

    CheckoutStep(LocalBranchCheckoutOperation owner, RepositoryClient environment, CommandOutputSink target, TaskContext branchName) {
        this.owner = owner;
        this.environment = environment;
        this.target = target;
        this.branchName = branchName;
    }

    @Override
    public boolean run(@NotNull RepositoryClient environment, @NotNull CommandOutputSink target,
                       @NotNull RepositoryChangeListener listener,
                       @NotNull ProgressSink progressMonitor2, @NotNull Flag progressMonitor)
            throws GitException {

        if (owner.mergeTrackedBranch) {
            // The checkout inside stashes when the user's choice is StashOperation.yes.
            StashOnDemand.create("Checkout", this.environment, this.target.getMonitor(), true,
                    true, progressMonitor2, owner.context, owner.progressMonitor,
                    (choice, repo, cancelFlag, subMonitor) -> repo.createGitCheckoutCommand().checkout(owner.branch, null,
                            choice == StashOperation.yes, false, true,
                            cancelFlag, subMonitor)
            ).execute();

            // The fast-forward happens only when the remote config has an entry for the branch
            // with an old ref; otherwise it is skipped.
            final RefLink link = RemoteConfig.load(this.environment.openRepository()).findBranch(owner.branch);
            final CommitRef3 oldRef = link != null ? link.getOldRef() : null;
            if (oldRef != null) {
                this.environment.createMergeCommand().fastForward(oldRef, this.target.getMonitor());
            }
        }

        CheckoutOperation.performCheckout(owner.branch, false, null, false, null, branchName, this.environment,
                this.target, listener, "Checkout",
                owner.context, null, null, owner.changeChecker, progressMonitor2, progressMonitor,
                owner.progressMonitor);
        return true;
    }

}
