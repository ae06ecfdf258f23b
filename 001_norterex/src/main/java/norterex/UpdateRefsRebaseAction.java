/*
 * Rebase onto a named ref that honours git's rebase.updateRefs setting. executeRebase creates a
 * sequence editor, runs it against the target and unregisters it afterwards whether or not it
 * failed. Only after a successful run does it sync review notes and report true.
 */
package norterex;

class UpdateRefsRebaseAction extends AbstractRebaseAction {

  final CommitEnvironment options;
  final ShellScope monitor;
  final NamedRef2 target;

  UpdateRefsRebaseAction(RepoPaths repo, OperationHost host, ExecutorProvider resolver, CommitEnvironment options, ShellScope monitor, NamedRef2 target) {
    super(repo, host, resolver);
    this.options = options;
    this.monitor = monitor;
    this.target = target;
  }

  @Override
  protected boolean executeRebase(TaskContext changeSide, RepositoryClient repoClient, CommandOutputSink commandOutput, ProgressSink progressMonitor)
      throws GitException {

    RebaseSequenceEditor op = RebaseSequenceEditor.create(repoClient, options, commandOutput, monitor);
    OutputListener outputListener = commandOutput.getMonitor();
    try {
      // Read from the repository config; false when the key is unset.
      boolean updateRefs = repoClient.openRepository().getConfig().getBoolean("rebase", "updaterefs", false);
      op.execute(target, null, updateRefs, progressMonitor, outputListener, repoClient);
    } catch (GitException e) {
      // A failure after the rebase was aborted yields false instead of an error; any other failure
      // propagates and skips the review sync.
      if (op.isAborted()) {
        return false;
      }
      throw e;
    } finally {
      op.unregister();
    }

    new ReviewNotesService(repoClient).syncReviews();

    return true;
  }
}
