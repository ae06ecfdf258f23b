/*
 * Job run when the deinit dialog is confirmed: resetCache reads the dialog's checkbox as the force
 * flag and runs a SubmoduleUpdateTask for the submodule through the action's command context,
 * named by the deinit title.
 */
package norterex;

class SubmoduleDeinitJob extends OptionHandler2 {

  final CheckBoxDialog dialog;
  final TreeProvider submodule;
  final SubmoduleDeinitAction action;

  SubmoduleDeinitJob(SubmoduleDeinitAction action, CheckBoxDialog dialog, TreeProvider sMod) {
    this.action = action;
    this.dialog = dialog;
    this.submodule = sMod;
  }

  @Override
  protected void resetCache() {
    boolean force = dialog.isCheckBoxChecked2();
    OperationName name = new OperationName(SubmoduleTexts.deinitSubmoduleTitle());
    action.repositoryModel.getCommandContext().run(new SubmoduleUpdateTask(submodule, force), name);
  }
}
