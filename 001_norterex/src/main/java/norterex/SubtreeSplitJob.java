/*
 * Holds the split's inputs for the executor; resetCache runs a SubtreeSplitExecutor for the
 * repository through the host's command context, named by the split title. A null branch defers to
 * the dialog's choice.
 */
package norterex;

class SubtreeSplitJob extends OptionHandler2 {

  final ActionContext3 host;
  final RepositoryInfo repo;
  final CommitRef3 branch;
  final SubtreeSplitDialog dialog;
  final FsPath subtree;

  SubtreeSplitJob(ActionContext3 model, RepositoryInfo repo, CommitRef3 branch, SubtreeSplitDialog dialog, FsPath subtreePath) {
    this.host = model;
    this.repo = repo;
    this.branch = branch;
    this.dialog = dialog;
    this.subtree = subtreePath;
  }

  @Override
  protected void resetCache() {
    host.getCommandContext().run(new SubtreeSplitExecutor(this, repo), new OperationName(SubtreeLabels.getSubtreeSplitTitle()));
  }
}
