/*
 * Register-or-Exit dialog for evaluations expired more than a week. The platform scope goes to the
 * base dialog, while the caller's completion is kept for the license page. Result 2 opens the
 * evaluation request, and any other result exits the process.
 */
package norterex;

class ExpiredRegisterDialog extends OptionDialog {
  final ShellScope completion;
  final EvaluationReminder owner;

  ExpiredRegisterDialog(EvaluationReminder owner,
                        MessageIcon icon,
                        String helpId,
                        String title,
                        String message,
                        String detail,
                        String confirmLabel,
                        String dismissLabel,
                        boolean confirmEnabled,
                        ShellScope platformHelper,
                        ShellScope completion) {
    super(icon, helpId, title, message, detail, confirmLabel, dismissLabel, confirmEnabled, platformHelper);
    this.owner = owner;
    this.completion = completion;
  }

  @Override
  protected void disposeShell(int result) {
    // Any result other than 2 ends the process, including closing the dialog by other means.
    if (result == 2) {
      owner.openEvaluationRequest(this.completion);
    } else {
      System.exit(0);
    }
  }
}
