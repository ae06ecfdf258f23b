/*
 * Cancel flag of a ProgressDialog that forwards cancel state to the dialog's wait panel. On done
 * it stops the panel and closes the dialog on the SWT thread.
 */
package norterex;

class DialogReporter implements TaskCancelFlag {
  final ProgressDialog dialog;

  DialogReporter(ProgressDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void done() {
    if (!DisplayManager.isSwtThread()) {
      // keep the dialog open for at least 300 ms after it was created
      long sleepTime = 300L - (
          System.currentTimeMillis() - dialog.startTime);
      // Example: done called 120 ms after creation sleeps 180 ms. The SWT thread never sleeps, so
      // the UI is not blocked.
      if (sleepTime > 0) {
        ThreadUtils.sleepMillis(sleepTime);
      }
    }

    DisplayManager.syncExec(() -> {
      dialog.panel.stop();
      if (!dialog.isDisposed()) {
        dialog.close(-1);
      }
    });
  }

  @Override
  public boolean isRaised() {
    return dialog.panel.isRaised();
  }

  @Override
  public void setRequested(boolean raised) {
    dialog.panel.setRequested(raised);
  }
}
