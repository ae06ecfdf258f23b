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
    return CommitGraphController.refNamesOf(this.frame.logTable.getGraphView().getGraphView());
  }

  @Override
  public RefreshJob createJob(Set roots) {
    // Refreshing for the root entry is paused before the job exists; the job's refresh resumes it.
    this.frame.actionDispatcher.pause(this.frame.cachedRoot);
    return new FileLogSession(this);
  }
}
