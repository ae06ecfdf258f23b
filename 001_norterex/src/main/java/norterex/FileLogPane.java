/*
 * Progress reporter bound to a log file frame: it counts as disposed when the frame is, and on
 * done it restarts the log panel's pulse after the base class has finished.
 */
package norterex;

class FileLogPane extends ProgressBase {
  final LogFileFrame frame;

  FileLogPane(LogFileFrame frame, ProgressSink sink) {
    super(sink);
    this.frame = frame;
  }

  @Override
  public boolean isDisposed() {
    return this.frame.isDisposed();
  }

  @Override
  public void done() {
    super.done();
    this.frame.logPanel.restartPulse();
  }
}
