/*
 * Runs an LFS track command for one pattern on a single repository and reports progress through
 * the output sink's monitor. Afterwards it tells the change listener that the repository has
 * changed from its root path down. It returns null, so no follow-up task is handed back.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LfsTrackPatternOperation extends SingleRepositoryOperation {

  private final String pattern;

  public LfsTrackPatternOperation(RepositoryInfo repository, String pattern) {
    super(repository);
    this.pattern = pattern;
  }

  @Override
  @Nullable
  protected EdtTask runOnRepository(@NotNull TaskContext model,
                                    @NotNull RepositoryClient repository,
                                    @NotNull CommandOutputSink output,
                                    @NotNull RepositoryChangeListener changeListener,
                                    @NotNull ProgressSink progress,
                                    @NotNull Flag cancellation) throws GitException {
    LfsCommand command = repository.createLfsCommand();
    command.track(this.pattern, output.getMonitor());
    // The event starts at FsPath.ROOT with ChangeType.INFINITY, so it covers the whole repository
    // tree rather than just the files matching the pattern.
    changeListener.notifyChanged(new ChangedEvent(model.getLocation(), FsPath.ROOT), ChangeType.INFINITY, false);

    return null;
  }

}
