/*
 * Operation step that moves the feature branch onto the main branch head. It fast-forwards when
 * the feature branch has no commits of its own and otherwise rebases from the fork point.
 * IntegrateOperation.integrateMainBranch builds it after updating the local main branch and passes
 * the empty flag it computed from the commit differences.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IntegrateMainCallback extends OperationStep {
    final boolean empty;
    final CommitRelation mainBranch;
    final CommitRef3 featureBranch;
    final OutputListener integrateOptions;
    final RepositoryClient session;
    final IntegrateOperation owner;

    IntegrateMainCallback(
        IntegrateOperation owner,
        boolean empty,
        CommitRelation mainBranch,
        CommitRef3 featureBranch,
        OutputListener integrateOptions,
        RepositoryClient session
    ) {
        super();
        this.owner = owner;
        this.empty = empty;
        this.mainBranch = mainBranch;
        this.featureBranch = featureBranch;
        this.integrateOptions = integrateOptions;
        this.session = session;
    }

    @Override
    public boolean run(
        @NotNull RepositoryClient client,
        @NotNull CommandOutputSink commandOutput,
        @NotNull RepositoryChangeListener changeListener,
        @NotNull ProgressSink progress,
        @NotNull Flag cancelFlag
    ) throws GitException {
        // without own feature commits a fast-forward is enough
        if (this.empty) {
            client.createMergeCommand()
                .merge(this.mainBranch.getHead(), true, MergeStrategy.FF_ALLOWED, null, commandOutput.getMonitor());
        } else {
            // The two true flags, the output listener, the session and the owner's UI scope are
            // handed straight to the rebase helper.
            RebaseHelper.confirmForkPointAndRebase(
                this.featureBranch,
                this.mainBranch.getHead(),
                true,
                true,
                this.integrateOptions,
                this.session,
                progress,
                cancelFlag,
                this.owner.uiContext
            );
        }

        // Every path that completes returns true; failures leave through the declared
        // GitException.
        return true;
    }
}
