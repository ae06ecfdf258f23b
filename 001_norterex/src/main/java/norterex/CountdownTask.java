/*
 * Timer callback that rewrites the grace dialog's Continue label with the seconds left and re-arms
 * itself until the deadline passes, then enables the button.
 */
package norterex;

// Counts down the disabled Continue button and enables it once the time is up.
class CountdownTask implements Runnable {
  final long deadline;
  final CloseAction2 continueButton;
  final ExpiredGraceDialog dialog;

  CountdownTask(ExpiredGraceDialog owner, long deadlineMs,
                CloseAction2 continueAction) {
    this.dialog = owner;
    this.deadline = deadlineMs;
    this.continueButton = continueAction;
  }

  @Override
  public void run() {
    // Once the dialog is gone it neither touches the button nor reschedules, so the timer chain
    // ends with the dialog.
    if (dialog.isDisposed()) return;
    long now = System.currentTimeMillis();
    if (now > deadline) {
      continueButton.setText("Continue");
      continueButton.setEnabled(true);
      return;
    }

    // The seconds are truncated but never drop below 1, so the label never shows 0 while the
    // button is still locked. For example, 1500 ms left shows 1 and 25999 ms shows 25.
    int continueSeconds = Math.max(1, (int) ((deadline - now) / 1000L));
    continueButton.setText("Continue" + " (" + continueSeconds + ")");

    // Polling every 100 ms keeps the label close to each whole-second change.
    DisplayManager.timerExec(100, this);
  }
}
