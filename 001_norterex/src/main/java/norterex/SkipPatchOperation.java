package norterex;

/**
 * Skips the commit at which an in-progress rebase stopped and lets the rebase go on with the next
 * one.
 */
public final class SkipPatchOperation extends AbstractRebaseAction {
   public SkipPatchOperation(RepoPaths paths, OperationHost host, ExecutorProvider executors) {
      super(paths, host, executors);
   }

   @Override
   protected boolean executeRebase(TaskContext task, RepositoryClient client, CommandOutputSink output, ProgressSink dialogs) throws GitException {
      OperationsLog.debug("Rebase skip " + task);
      client.createRebaseCommand().skipRebase(output.getMonitor());
      // The rebase goes on after the skipped commit, so the finishing steps apply.
      return true;
   }
}
