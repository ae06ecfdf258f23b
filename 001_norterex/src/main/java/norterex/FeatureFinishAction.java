/*
 * Callback attached to the Finish Feature dialog: when fired, it asks the dialog to build the
 * finish operation for the captured repository, configuration and feature branch, and submits it
 * through the finisher's command context.
 */
package norterex;

class FeatureFinishAction extends OptionHandler2 {

  /*wtf:closure*/ final FeatureFinishDialog finishTask;
  /*wtf:closure*/ final RepositoryInfo workspace;
  /*wtf:closure*/ final GitFlowConfig flowConfig;
  /*wtf:closure*/ final CommitRef3 featureBranch;

  /*wtf:parent*/ final FeatureFinisher finisher;

  FeatureFinishAction(
      final FeatureFinisher finisher,
      final FeatureFinishDialog finishTask,
      final RepositoryInfo workspace,
      final GitFlowConfig flowConfig,
      final CommitRef3 featureBranch
  ) {
    this.finisher = finisher;
    this.finishTask = finishTask;
    this.workspace = workspace;
    this.flowConfig = flowConfig;
    this.featureBranch = featureBranch;
  }

  @Override
  protected void resetCache() {
    // All inputs were captured when the dialog opened and are not read again here.
    final AbstractEnvironmentTask task = finishTask.createOperation(workspace, flowConfig, featureBranch);
    finisher.repoContext.getCommandContext().submit(task, new OperationName("Finish Feature"));
  }
}
