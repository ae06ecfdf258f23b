/*
 * Watches Git processes for hanging. onStart hands each process, with a readable command line, to
 * a ProcessWatcher on the executor. onProgress and close set the dirty and closed flags under the
 * instance lock, which the watcher reads through consumeDirtyFlag and isClosed. Both methods then
 * schedule work on the display thread that shows any pendingTask dialog and clears it. onProgress
 * schedules this at most once per 500 ms.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Detector of a hanging Git process.</p>
 */
public class HangingGitDetector implements ProcessMonitor {

  static final Logger2 log = Log.getLogger("norterex.hangingGitDetector");
  static final IntegerProperty enabledSetting = new ProcessTimeoutSetting();

  private final Executor executor;
  final @Nullable CountingDialogHost listener;
  final @Nullable ShellScope context;
  private boolean dirty;
  private boolean closed;
  ProcessKillerDialog pendingTask;
  private long lastRunTime;

  public HangingGitDetector(
    @NotNull Executor executor, @Nullable CountingDialogHost listener, @Nullable ShellScope context) {
    this.listener = listener;
    this.context = context;
    this.executor = executor;
  }

  @Override
  public void onStart(@NotNull List arguments, @Nullable Path workingDir, @NotNull ProcessKiller processKiller) {
    String displayName = buildCommandLine(arguments, workingDir);

    executor.execute(new ProcessWatcher(this, displayName, processKiller));
  }

  @Override
  public void onProgress() {
    synchronized (this) {
      dirty = true;

      long currentTime = System.currentTimeMillis();
      // With lastRunTime at 1000, a call at 1300 only marks the detector dirty, while a call at
      // 1500 updates lastRunTime and flushes.
      if (currentTime - lastRunTime < 500L) // at most once per 500 ms
        return;

      lastRunTime = currentTime;
    }

    // Runs outside the lock so that scheduling display work never happens while holding the
    // monitor.
    flushPending();
  }

  public void close() {
    synchronized (this) {
      closed = true;
    }

    flushPending();
  }

  private void flushPending() {
    DisplayManager.asyncExec(
      () -> {
        if (pendingTask == null)
          return;

        pendingTask.prepareAndShow();
        pendingTask = null;
      });
  }

  synchronized boolean isClosed() {
    return closed;
  }

  final synchronized boolean consumeDirtyFlag() {
    boolean result = dirty;
    dirty = false;
    return result;
  }

  private static String buildCommandLine(List arguments, @Nullable Path workingDir) {
    StringBuilder result = new StringBuilder();

    if (workingDir != null) {
      result.append(PathUtils.getAbsolutePath(workingDir));
      result.append(">");
    }

    for (String argument : (List<String>)arguments) {
      // The separator is skipped only before the first argument, and only when no
      // working-directory prefix was written.
      if (result.length() > 0)
        result.append(' ');

      // For example, arguments [git, commit, -m, a b] in /repo yield "/repo> git commit -m 'a b'".
      boolean needBackticks = argument.contains(" ");
      if (needBackticks)
        result.append("'");

      result.append(argument);

      if (needBackticks)
        result.append("'");
    }

    return result.toString();
  }
}
