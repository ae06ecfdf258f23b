/*
 * Offers a rerun of the file log with copy detection. handleRow tags each root commit, one with no
 * parents, with a "[Copied?] " link, but only when the current graph source is not already
 * following copies. accepts answers that link with a confirmation dialog. Its Rerun action
 * switches the frame to copy-following and refreshes the graph in RESET mode.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class LogFollowCopiesHandler implements CommitSink {
  final LogFileFrame frame;

  LogFollowCopiesHandler(LogFileFrame frame) {
    this.frame = frame;
  }

  @Override
  public void handleRow(@NotNull CommitNode node, @NotNull StyledTextSink sink) {
    GraphSource source;
    // The graph source is read under the frame's lock; the rest of the method works on that
    // snapshot.
    synchronized (this.frame.lock) {
      source = this.frame.nodeCache.getState();
    }

    if (node.getParents().size() > 0) {
      return;
    } else if (source.getDetectionMode() != RenameFollowMode.COPIES) {
      sink.setPair("[Copied?] ", "follow-copies");
    }
  }

  @Override
  public boolean accepts(@NotNull String link) {
    if ("follow-copies".equals(link)) {
      OptionDialog.show(
          "sgFileLogFollowCopiesConfirmation",
          "Follow Copies",
          "Do you want to re-run the Log with copy-detection enabled?",
          "For the initial commit(s) where the file was added, NorteRex will try to find a similar pre-existing file. If it finds one, it will continue the Log for that file as the source from which it might have been copied.\n\nTo enable this feature by default, set the Low-Level Property `log.file.followCopies` in the Preferences.",
          "Rerun",
          this.frame.context.getOptionStore(),
          "git.log.followCopiesConfirmation",
          this.frame.getShellScope(),
          () -> {
            // The mode is set before the RESET refresh is requested.
            this.frame.fallbackMode = RenameFollowMode.COPIES;
            this.frame.refStore.refreshInternal(GraphUpdateMode.RESET, false, null, Collections.emptySet());
          });
      // True tells the caller that the link was handled, whatever the user then chooses in the
      // dialog.
      return true;
    } else {
      return false;
    }
  }
}
