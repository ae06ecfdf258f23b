/*
 * Rebase step that aborts the rebase in progress: it logs, calls abortRebase with the output
 * sink's monitor and returns false; it is submitted without a success message.
 */
package norterex;

public final class RebaseAbortAction extends AbstractRebaseAction {
   public RebaseAbortAction(RepoPaths paths, OperationHost host, ExecutorProvider executors) {
      super(paths, host, executors);
   }

   @Override
   protected boolean executeRebase(TaskContext task, RepositoryClient client, CommandOutputSink output, ProgressSink dialogs) throws GitException {
      OperationsLog.debug("Rebase abort " + task);
      client.createRebaseCommand().abortRebase(output.getMonitor());
      return false;
   }
}
