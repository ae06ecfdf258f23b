package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handler paired with the merge abort confirmation; it runs 'git merge --abort', which tries to
 * reconstruct the pre-merge state.
 */
class MergeAbortJob extends AbstractSyncAction {
  MergeAbortJob(RepoPaths repoPaths, OperationHost host, ExecutorProvider provider, ChangeCallback callback) {
    super(repoPaths, "Abort Merge ", host, provider, callback);
  }

  @Override
  protected void execute(@NotNull RepositoryClient client, @NotNull CommandOutputSink commandOutput, @NotNull ProgressSink progress) throws GitException {
    // Progress for the command is reported through the output's monitor rather than the progress
    // sink.
    client.createMergeCommand().abortMerge(commandOutput.getMonitor());
  }
}
