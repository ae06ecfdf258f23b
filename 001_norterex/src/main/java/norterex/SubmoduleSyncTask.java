/*
 * Confirmation callback for the sync dialog. It builds a SubmoduleSyncConfigure from the stored
 * repository and target, reading the recursive flag from the dialog.
 */
package norterex;

class SubmoduleSyncTask extends OptionHandler2 {
  final SubmoduleSyncDialog dialog;
  final RepositoryInfo repository;
  final FsPath target;
  final SubmoduleSyncAction owner;

  SubmoduleSyncTask(SubmoduleSyncAction owner, SubmoduleSyncDialog dialog, RepositoryInfo repository, FsPath target) {
    this.owner = owner;
    this.dialog = dialog;
    this.repository = repository;
    this.target = target;
  }

  @Override
  protected void resetCache() {
    // Read when the task runs, so it reflects the checkbox as the user left it.
    boolean recursive = this.dialog.isChanged();
    OperationName name = new OperationName(SubmoduleTexts.synchronizeSubmodulesTitle());
    // The owner's repositoryModel serves as the listener and its repositorySettings as the
    // observer.
    this.owner.repositoryModel.getCommandContext().run(new SubmoduleSyncConfigure(this.repository, this.target, recursive, this.owner.repositoryModel, this.owner.repositorySettings), name);
  }
}
