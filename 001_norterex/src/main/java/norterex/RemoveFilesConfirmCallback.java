/*
 * Option handler that runs RemoveFilesTask on the refs the dialog copied, with the dialog's
 * local-file flag, under the operation name Remove.
 */
package norterex;

class RemoveFilesConfirmCallback extends OptionHandler2 {
  final RemoveDialog dialog;
  final RemoveAction owner;

  RemoveFilesConfirmCallback(RemoveAction owner, RemoveDialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
    super();
  }

  @Override
  protected void resetCache() {
    // Relies on RemoveDialog.hasChildShells having stored the selection, because before that the
    // getter returns null.
    SelectionInfo selection = this.dialog.getSelectedFiles();
    this.owner.repositoryModel.getCommandContext().execute(new RemoveFilesTask(selection.getRefs(), this.dialog.isDeleteLocalFiles()), new OperationName("Remove"));
  }
}
