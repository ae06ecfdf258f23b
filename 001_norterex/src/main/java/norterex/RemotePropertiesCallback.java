/*
 * Dialog callback whose resetCache reads the remote properties dialog's current fetch URL, push
 * URL and changed flag. It passes them with the repository and remote name to
 * EditRemotePropertiesAction.openRemoteProperties.
 */
package norterex;

class RemotePropertiesCallback extends OptionHandler2 {
  final RepositoryInfo repository;
  final String remoteName;
  final RemotePropertiesDialog dialog;
  final ActionContext3 dialogs;


  RemotePropertiesCallback(RemotePropertiesTask task, RepositoryInfo repository, String remoteName, RemotePropertiesDialog dialog, ActionContext3 dialogs) {
    super();
    this.repository = repository;
    this.remoteName = remoteName;
    this.dialog = dialog;
    this.dialogs = dialogs;
  }

  @Override
  protected void resetCache() {
    EditRemotePropertiesAction.openRemoteProperties(
        this.repository,
        this.remoteName,
        this.dialog.getCurrentUrl(),
        this.dialog.getCurrentPushUrl(),
        this.dialog.hasUrlChanged(),
        this.dialogs
    );
  }
}
