/*
 * Builds the grace dialog's buttons and the countdown that gates Continue. Register opens the
 * evaluation request through RegisterAction, and Exit quits through ExitAction. Continue starts
 * disabled, and CountdownTask, run through DisplayManager.timerExec, updates its label and enables
 * it at the deadline.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * Grace dialog shown 1..7 days after the evaluation expired. Continue stays
 * disabled for a time that grows with {@link #expiredDays}.
 */
class ExpiredGraceDialog extends MessageDialog {
  final int expiredDays;
  final EvaluationReminder owner;

  ExpiredGraceDialog(EvaluationReminder owner,
                     int style,
                     MessageIcon icon,
                     String helpId,
                     String title,
                     String text,
                     String explanation,
                     ShellScope handler,
                     int days) {
    super(style, icon, helpId, title, text, explanation, handler);
    this.expiredDays = days;
    this.owner = owner;
  }

  @Override
  protected Button createActionButton(@NotNull ButtonPanel panel, @NotNull MnemonicAssigner assigner) {
    // The Copy Evaluation-ID link is added to the panel before any button.
    EvaluationReminder.addCopyIdLink(owner.licenseManager.getCachedLicenses(), panel);

    Action registerAction = new RegisterAction(this, "Register");
    Button registerButton =
        createButton(registerAction, ButtonKind.AFFIRMATION, panel, assigner);

    Action exitAction = new ExitAction(this, "Exit");
    createButton(exitAction, ButtonKind.AFFIRMATION, panel, assigner);

    // The lock time grows by 10 s per expired day: 1 day gives 25 s and 7 days give 85 s.
    long seconds = 15L + 10L * this.expiredDays;
    long disableEndTime = System.currentTimeMillis() + seconds * 1000L;
    // The initial label shows the full seconds until CountdownTask's first tick rewrites it.
    CloseAction2 continueAction = new CloseAction2(this, "Continue (" + seconds + ")", 2);
    continueAction.setEnabled(false);

    Runnable continueTimer = new CountdownTask(this, disableEndTime, continueAction);

    // The first tick runs after 100 ms, and the task reschedules itself until the deadline or
    // disposal.
    DisplayManager.timerExec(100, continueTimer);
    createButton(continueAction, ButtonKind.CANCEL, panel, assigner);

    // Register, not Continue, is returned as the dialog's action button.
    return registerButton;
  }

  /**
   * Overridden with an empty body, so a cancel request takes no action in this dialog.
   */
  @Override
  protected void cancel() {
  }
}
