/*
 * Handler shown with a start dialog. Its resetCache builds the dialog's DialogFlowRunner and runs
 * it in the owning action's command context, named by the action's refreshView text.
 */
package norterex;

class FlowDialogOpener extends OptionHandler2 {
    final BranchNameDialog dialog;
    final RepositoryInfo repository;
    final GitFlowConfig config;
    final FlowDialogTask task;

    FlowDialogOpener(FlowDialogTask task, BranchNameDialog dialog, RepositoryInfo model, GitFlowConfig config) {
        this.task = task;
        this.dialog = dialog;
        this.repository = model;
        this.config = config;
        super();
    }

    @Override
    protected void resetCache() {
        AbstractEnvironmentTask refresher = this.dialog.createRunner(this.repository, this.config);
        this.task.owner.repositoryModel.getCommandContext().run(refresher, new OperationName(this.task.owner.refreshView()));
    }
}
