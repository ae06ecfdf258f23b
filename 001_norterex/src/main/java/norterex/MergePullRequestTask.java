/*
 * Callback for the merge page. On resetCache it registers either a server merge or a local merge
 * command under the operation name, depending on the page's merge target.
 */
package norterex;

class MergePullRequestTask extends OptionHandler2 {

    final MergePullRequestPage page;
    final ShellScope scope;
    final OperationName operationName;
    final MergePullRequestAction outer;

    @Override
    protected void resetCache() {
        MergeTarget mergeTarget = page.getMergeTarget();

        if (mergeTarget == MergeTarget.SERVER) {
            String commitMessage = page.getCommitMessage();

            // The action's workspace serves as the operation host and its options as the executor
            // provider.
            MergePullRequestOnServer calculator = new MergePullRequestOnServer(
                outer.context,
                outer.project,
                commitMessage,
                outer.settings,
                outer.repository,
                outer.workspace,
                outer.operations,
                scope
            );

            outer.workspace.getCommandContext().registerCommand(
                calculator,
                operationName
            );

            // Returning here keeps the local merge from also being registered.
            return;
        }

        // Any target other than SERVER must be LOCAL.
        Assertions.assertTrue(mergeTarget == MergeTarget.LOCAL);

        // The local merge works from the pull request's edge and the selection's source.
        PullRequestMergeAction mergeAction = new PullRequestMergeAction(
            outer.context.getEdge(),
            outer.project.getSource(),
            BitbucketProviderNames.providerNames
        );

        outer.workspace.getCommandContext().registerCommand(mergeAction, operationName);
    }


    MergePullRequestTask(MergePullRequestAction outer, MergePullRequestPage page, ShellScope scope, OperationName operationName) {
        this.outer = outer;
        this.page = page;
        this.scope = scope;
        this.operationName = operationName;
    }
}
