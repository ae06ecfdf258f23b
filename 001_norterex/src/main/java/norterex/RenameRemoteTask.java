/*
 * Dialog handler for a remote rename. When its hook runs, it reads the new name from the dialog
 * and submits a RenameRemoteOperation, which reads the repository and old name back from this
 * task.
 */
package norterex;

class RenameRemoteTask extends OptionHandler2 {

    final AbstractRenameDialog renameDialog;
    final ActionContext3 actionContext;
    final RepositoryInfo repository;
    final String oldName;

    RenameRemoteTask(AbstractRenameDialog renameDialog, ActionContext3 actionContext, RepositoryInfo repository, String oldName) {
        this.renameDialog = renameDialog;
        this.actionContext = actionContext;
        this.repository = repository;
        this.oldName = oldName;
    }

    @Override
    protected void resetCache() {
        String newName = this.renameDialog.getNewName();
        this.actionContext.getCommandContext().submit(new RenameRemoteOperation(this, newName), new OperationName(RemoteTexts.getRenameTitle()));
    }
}
