/*
 * Puts the panel into a busy state when queued tasks start and takes it out when they finish; both
 * calls must run on the SWT thread.
 */
package norterex;

class WorkTreeBusyListener implements TaskQueueListener {
  final CursorRequest callback;
  final WorkTreeFrame panel;

  WorkTreeBusyListener(WorkTreeFrame panel, CursorRequest callback) {
    this.panel = panel;
    this.callback = callback;
  }

  @Override
  public void start() {
    DisplayManager.checkSwtThread();

    // An already processing panel returns early, so a repeated start does not set busy text or
    // toggle the callback again.
    if (panel.branchNode.isProcessingCommand()) {
      return;
    }

    if (panel.isDisposed()) {
      return;
    }

    panel.branchNode.setProcessing(true);

    panel.progressPanel.setBusyText("Please wait");

    callback.setActive(true);
  }

  @Override
  public void finish() {
    DisplayManager.checkSwtThread();

    if (!panel.branchNode.isProcessingCommand()) {
      return;
    }

    // The busy text is cleared before the disposal check, so a disposed panel still loses its
    // text, but its flag and callback stay set.
    panel.progressPanel.setBusyText(null);

    if (panel.isDisposed()) {
      return;
    }

    panel.branchNode.setProcessing(false);

    callback.setActive(false);
  }
}
