/*
 * Shows a busy state for a log file frame while queued tasks run. start sets the log view's
 * processing flag, a "Please wait" busy text and an active cursor. finish undoes these. Both must
 * run on the SWT thread, and the processing flag turns a second start into a no-op until finish
 * clears it.
 */
package norterex;

class LogFileBusyListener implements TaskQueueListener {
  final CursorRequest cursorRequest;
  final LogFileFrame frame;

  LogFileBusyListener(final LogFileFrame frame, final CursorRequest cursorRequest) {
    this.frame = frame;
    this.cursorRequest = cursorRequest;
  }

  @Override
  public void start() {
    DisplayManager.checkSwtThread();
    if (!this.frame.isDisposed()) {
      if (!this.frame.logView.isProcessingCommand()) {
        this.frame.logView.setProcessing(true);
        this.frame.logPanel.setBusyText("Please wait");
        this.cursorRequest.setActive(true);
      }
    }
  }

  @Override
  public void finish() {
    DisplayManager.checkSwtThread();
    // The busy text is reset even on a disposed frame; only widget state changes need the frame alive.
    if (this.frame.logView.isProcessingCommand()) {
      this.frame.logPanel.setBusyText(null);
      if (!this.frame.isDisposed()) {
        this.frame.logView.setProcessing(false);
        this.cursorRequest.setActive(false);
      }
    }
  }
}
