/*
 * Carries the remote, repository, old name and open RemotePropertiesDialog from EditRemoteAction
 * until the handler hook fires, then passes the dialog's current values to
 * EditRemoteAction.runEditTask.
 */
package norterex;

class EditRemoteTask extends OptionHandler2 {

    final RemoteRefs remote;
    final RepositoryInfo repository;
    final String oldName;
    final RemotePropertiesDialog propertiesDialog;
    final EditRemoteAction action;

    EditRemoteTask(EditRemoteAction action, RemoteRefs remote, RepositoryInfo repository, String oldName, RemotePropertiesDialog propertiesDialog) {
        this.action = action;
        this.remote = remote;
        this.repository = repository;
        this.oldName = oldName;
        this.propertiesDialog = propertiesDialog;
    }

    /**
     * The values are read at call time, so this must run after the dialog's hasChildShells has
     * stored them; before that, the URL getters return null.
     */
    @Override
    protected void resetCache() {
        EditRemoteAction.runEditTask(this.remote, this.repository, this.oldName, this.propertiesDialog.getCurrentUrl(),
                this.propertiesDialog.getCurrentPushUrl(), this.propertiesDialog.hasUrlChanged(), this.propertiesDialog.isPollEnabled(), this.action.repositoryModel);
    }
}
