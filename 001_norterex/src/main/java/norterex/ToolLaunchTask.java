package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an external tool that is waited for, as a command on the tool's working directories: the
 * file prompts come first, then the tool runs with its output shown, and the working directories
 * are reported as changed afterwards.
 */
final class ToolLaunchTask implements CommandHandler {
  private final ExternalToolRunner runner;
  private final Set workDirs;
  @Nullable
  private final List promptPaths;
  private final Map launchParams;
  private final ShellScope scope;
  private final ContentMerger merger;

  ToolLaunchTask(@NotNull ExternalToolRunner runner, @NotNull Set workDirs, @Nullable List promptPaths, @NotNull Map launchParams,
                 @NotNull ShellScope scope, @NotNull ContentMerger merger) {
    this.runner = runner;
    this.workDirs = workDirs;
    this.promptPaths = promptPaths;
    this.launchParams = launchParams;
    this.scope = scope;
    this.merger = merger;
  }

  @Override
  @NotNull
  public Set getCommandNames() {
    return workDirs;
  }

  @Override
  @Nullable
  public EdtTask execute(@NotNull RepositoryClientFactory provider, @NotNull CommandOutputSink out, @NotNull RepositoryChangeListener changeListener,
                         @NotNull ProgressSink progress, @NotNull Flag cancellation) throws GitException {
    // A cancelled file prompt runs nothing.
    if (!runner.promptForPaths(promptPaths, launchParams, scope)) {
      return null;
    }
    merger.runMergeWithFile(runner.tool, launchParams, out.getMonitor(), scope);
    for (Object dir : workDirs) {
      changeListener.notifyChanged(ChangedEvent.create((Path) dir, FsPath.ROOT), ChangeType.INFINITY, true);
    }
    return null;
  }
}
