package norterex;

import java.util.Set;

/**
 * Ties refreshes to the frame's root entry and takes its roots from the current graph selection.
 */
class FileLogSource implements RefreshJobFactory {
  final LogFileFrame frame;

  FileLogSource(LogFileFrame frame) {
    this.frame = frame;
  }

  @Override
  public RefNameSet getRoot() {
    return Selections2.of(this.frame.logGraph.getModel().getSelection());
  }

  @Override
  public RefreshJob createJob(Set roots) {
    // The root entry is tracked before the job exists, so isMonitorActive reports true for it.
    this.frame.selectionTracker.track(this.frame.rootEntry);
    return new FileLogSession(this);
  }
}
