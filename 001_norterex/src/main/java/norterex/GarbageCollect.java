/*
 * Runs repository housekeeping commands, reflog expiry and gc. Each sends its output to a listener
 * and tracks progress under a single phase label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GarbageCollect extends PathCommand {
  public GarbageCollect(@NotNull RepoPaths paths, @NotNull GitCommandRunner runner) {
    super(paths, runner);
  }


  public void expireReflog(@NotNull OutputListener outputListener, ProgressSink progressMonitor) throws GitException {
    CommandLine line = new CommandLine("reflog");
    line.add("expire");
    // --expire=now together with --all drops every reflog entry of every ref, whatever its age.
    line.add("--expire=now");
    line.add("--all");
    runWithListener(line, outputListener, new ProgressTracker(progressMonitor, "Removing duplicate objects: "));
  }


  public void gc(boolean expire, boolean aggressive, @NotNull OutputListener outputListener, ProgressSink progressMonitor) throws GitException {
    CommandLine line = new CommandLine("gc");
    // --prune=now lets gc delete unreachable objects regardless of their age.
    if (expire) line.add("--prune=now");
    if (aggressive) line.add("--aggressive");
    runWithListener(line, outputListener, new ProgressTracker(progressMonitor, "Removing duplicate objects: "));
  }
}
