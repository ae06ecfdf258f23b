/*
 * Collects the result of a push while acting as the listener for its output. Each standard output
 * line is parsed as a tab-separated ref status, which sorts refs into pushed and rejected sets;
 * other lines are kept as messages. Everything is forwarded to a message handler that tracks
 * progress phases. After the run, checkResult uses the exit code to decide whether to return this
 * result or throw. The getters return copies taken under the object's lock, the same lock the line
 * parsing uses.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PushFailure extends DetailedException implements OutputListener, PushResult {
  private final Set updatedRefs = new HashSet();
  private final Set rejectedRefs = new HashSet();
  private final List messages = new ArrayList();
  /**
   * Receives every callback and matches lines against the push phases built by createProgress.
   */
  private final GitMessageHandler progressMonitor;
  private final boolean forced;
  /**
   * Set once any line parses as a ref status. It lets exit code 1 still count as a result.
   */
  private boolean sawRefUpdate;
  /**
   * Set only when a '!' status line has no destination ref.
   */
  private boolean rejected;

  public PushFailure(boolean forced, OutputListener out, ProgressSink progress) {
    super("Push failed.", "");

    this.progressMonitor = new GitMessageHandler(out, createProgress(progress));
    this.forced = forced;
  }


  @Override
  public void showExecutedCommand(@Nullable Path workingDir, @NotNull List command) {
    this.progressMonitor.showExecutedCommand(workingDir, command);
  }


  @Override
  public void writeOutput(@NotNull String data) {
    this.progressMonitor.writeOutput(data);
  }


  @Override
  public void printOutput(@NotNull String message) {
    if (handleLine(message)) this.progressMonitor.printOutput(message);
  }


  @Override
  public void printError(@NotNull String message) {
    this.progressMonitor.printError(message);
    // Error lines the handler did not match to a progress phase are kept as messages, so
    // getRefUpdates returns them too.
    if (this.progressMonitor.getMatchedPhase() == null) {
      synchronized (this) {
        this.messages.add(message);
      }
    }
  }


  @Override
  public void flush() {
    this.progressMonitor.flush();
  }


  @Override
  public synchronized Set getPushedRefNames() {
    return new HashSet(this.updatedRefs);
  }


  @Override
  public synchronized Set getRejectedRefNames() {
    return new HashSet(this.rejectedRefs);
  }


  @Override
  public synchronized List getRefUpdates() {
    return new ArrayList(this.messages);
  }


  @Override
  public String getOutput() {
    StringBuilder output = new StringBuilder();
    String phaseName = getDetail();
    if (phaseName != null) output.append(phaseName);

    // The forced-push hint is added only when force was requested and at least one ref was
    // rejected.
    if (this.forced && this.rejectedRefs.size() > 0) {
      output.append("\n\n");
      output.append("The push has been forced, but was still rejected. This usually means, that the branch in the remote repository has changed since your last fetch and pushing your commits would overwrite commits in the remote repository which you have never seen. If you actually want to overwrite these commits, pull them first, then force-push again.");
    }

    return output.toString().trim();
  }


  @Override
  public String getDetail() {
    return this.progressMonitor.getMessage();
  }

  public PushFailure checkResult(int exitCode) throws DetailedException {
    // Exit 0 always returns this. Exit 1 returns this only if a ref status line was seen, for
    // example a single '!' line. Any other code throws with the handler's exit description and
    // message.
    if (exitCode == 0 || (exitCode == 1 && this.sawRefUpdate)) return this;
    throw new DetailedException(this.progressMonitor.describeExitCode(exitCode), this.progressMonitor.getMessage());
  }


  public synchronized boolean isRejected() {
    return this.rejected;
  }

  // Parses a tab-separated "<flag>\t<refspec>\t<summary>" line; returns whether it should still be printed.
  private boolean handleLine(@NotNull String message) {
    synchronized (this) {
      // Lines starting with To or Done are printed without being recorded anywhere.
      if (message.startsWith("To") || message.startsWith("Done")) return true;

      List parts = StringUtils.split(message, "\t", false);
      // Any line that does not split into exactly three fields, such as plain text, is kept as a
      // message.
      if (parts.size() != 3) {
        this.messages.add(message);
        return true;
      }

      String flag = (String) parts.getFirst();
      String refSpecText = (String) parts.get(1);
      RefSpecMapping refSpec;
      try {
        refSpec = RefSpecMapping.parse(refSpecText);
      } catch (GitException e) {
        this.messages.add(message);
        return true;
      }

      // Set before the destination is checked, so any line with a parsable refspec counts as a ref
      // update.
      this.sawRefUpdate = true;
      NamedRef2 refName = refSpec.getDestinationRef();
      if (refName == null) {
        if (flag.equals("!")) this.rejected = true;
        this.messages.add(message);
        return true;
      }
      // Flags ' ', '+' and '*' mark a fast-forward, a forced update and a new ref; all three count
      // as pushed.
      if (flag.equals(" ") || flag.equals("+") || flag.equals("*")) {
        this.updatedRefs.add(refName);
        return true;
      }
      if (flag.equals("!")) {
        this.rejectedRefs.add(refName);
        return true;
      }

      // Up-to-date ('=') lines are neither recorded nor printed.
      if (flag.equals("=")) return false;

      this.messages.add(message);
      return true;
    }
  }

  @NotNull
  private static ProgressTracker createProgress(ProgressSink progress) {
    return new ProgressTracker(progress, "Enumerating objects: ", "Counting objects: ", "Compressing objects: ", "Receiving objects: ", "Resolving deltas: ", "Writing objects: ", "Checking connectivity: ", "Finding sources:");
  }
}
