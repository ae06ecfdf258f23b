/*
 * Dialog callback that reads the configuration chosen in the configure dialog and submits a task
 * applying it to the workspace under the name Configure Git-Flow.
 */
package norterex;

class ConfigureGitFlowAction extends OptionHandler2 {

  /*wtf:closure*/ final GitFlowConfigureDialog dialog;
  /*wtf:closure*/ final RepositoryInfo workspace;

  /*wtf:parent*/ final GitFlowConfigureAction owner;

  ConfigureGitFlowAction(
      final GitFlowConfigureAction owner,
      final GitFlowConfigureDialog dialog,
      final RepositoryInfo workspace
  ) {
    this.owner = owner;
    this.dialog = dialog;
    this.workspace = workspace;
  }

  @Override
  protected void resetCache() {
    // The configuration is read when the callback fires, so it reflects the dialog at that moment.
    final GitFlowConfig flowConfig = dialog.getFlowConfig();
    owner.context.getCommandContext()
        .submit(new ConfigureGitFlowTask(this, workspace, flowConfig), new OperationName("Configure Git-Flow"));
  }
}
