/*
 * A callback given to FlowFinishReleaseDialog.show. When it runs, it asks the dialog to build the
 * finish task for the captured repository, flow config and branch. It then runs that task through
 * the action's command context under the name "Finish Release".
 */
package norterex;

class FinishReleaseRunnable extends OptionHandler2 {
    final FlowFinishReleaseDialog dialog;
    final RepositoryInfo repository;
    final GitFlowConfig flow;
    final CommitRef3 branch;
    final FlowFinishReleaseAction action;

    FinishReleaseRunnable(FlowFinishReleaseAction action, FlowFinishReleaseDialog dialog, RepositoryInfo repository, GitFlowConfig flow, CommitRef3 branch) {
        this.action = action;
        this.dialog = dialog;
        this.repository = repository;
        this.flow = flow;
        this.branch = branch;
    }

    @Override
    protected void resetCache() {
        final AbstractEnvironmentTask task = dialog.createOperation (repository, flow, branch);
        action.context.getCommandContext().run(task, new OperationName("Finish Release"));
    }
}
