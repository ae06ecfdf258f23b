/*
 * Handler given to a PushToRemoteAction. Its resetCache override reads the captured target remote
 * and the force and remove choices from the dialog. It then submits a PushToRemoteTask named "Push
 * To", which pushes the source remote's branches to the chosen one.
 */
package norterex;

class PushToRemoteCallback extends OptionHandler2 {
  final PushToRemoteAction pushDialog;
  final RemoteRefs remote;
  final RepositoryInfo branch;
  final ShellScope context;
  final PushToRemoteHandler handler;
  PushToRemoteCallback(PushToRemoteHandler handler, PushToRemoteAction pushDialog, RemoteRefs remote, RepositoryInfo branch, ShellScope context) {
    this.handler = handler;
    this.pushDialog = pushDialog;
    this.remote = remote;
    this.branch = branch;
    this.context = context;
  }

  @Override
  protected void resetCache() {
    RemoteRefs targetRemote = this.pushDialog.getSelectedRemote();
    boolean resetSelected = this.pushDialog.isResetSelected();
    boolean removeSelected = this.pushDialog.isRemoveSelected();
    this.handler.repositoryModel.getCommandContext().submit(new PushToRemoteTask(this.remote.getKey(), targetRemote.getKey(), resetSelected, removeSelected, this.branch, this.context), new OperationName("Push To"));
  }
}
