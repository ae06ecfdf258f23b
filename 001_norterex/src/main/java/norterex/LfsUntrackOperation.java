/*
 * Runs an LFS prune command on a single repository through the output sink's monitor and returns
 * null, so no follow-up task is produced. Unlike the track operation, it sends no change
 * notification.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LfsUntrackOperation extends SingleRepositoryOperation {

  LfsUntrackOperation(LfsPruneTask lfsPruneTask, RepoPaths paths) {
    super(paths);
  }

  @Override
  protected EdtTask runOnRepository(@NotNull TaskContext model,
                                    @NotNull RepositoryClient repository,
                                    @NotNull CommandOutputSink output,
                                    @NotNull RepositoryChangeListener changeListener,
                                    @NotNull ProgressSink progress,
                                    @NotNull Flag cancellation) throws GitException {
    LfsCommand command = repository.createLfsCommand();
    // prune takes no pattern, so it acts on the repository as a whole.
    command.prune(output.getMonitor());
    return null;
  }
}
