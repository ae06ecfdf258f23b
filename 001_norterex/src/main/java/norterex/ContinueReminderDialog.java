/*
 * Register-or-Continue reminder dialog shown while the evaluation has not yet ended. It adds a
 * Copy Evaluation-ID link to the button row. When the dialog closes with result code 2, it hands
 * control to the reminder's evaluation request page instead of disposing normally.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

class ContinueReminderDialog extends OptionDialog {
  final EvaluationReminder owner;

  ContinueReminderDialog(EvaluationReminder owner,
                         MessageIcon icon,
                         String helpId,
                         String title,
                         String message,
                         String detail,
                         String registerLabel,
                         String continueLabel,
                         boolean registerEnabled,
                         ShellScope completion) {
    super(icon, helpId, title, message, detail, registerLabel, continueLabel, registerEnabled,
        completion);
    this.owner = owner;
  }

  @Override
  protected Button createActionButton(@NotNull ButtonPanel panel, @NotNull MnemonicAssigner assigner) {
    // The link gets the list returned by getCachedLicenses when the buttons are built, and is
    // added to the panel before the base class creates its own buttons.
    EvaluationReminder.addCopyIdLink(owner.licenseManager.getCachedLicenses(), panel);
    return super.createActionButton(panel, assigner);
  }

  @Override
  protected void disposeShell(int result) {
    // Result 2 opens the license page with this dialog's parent source as its scope, and the shell
    // is not disposed here. Every other result falls through to the base disposal.
    if (result == 2) {
      owner.openEvaluationRequest(getParentSource());
    } else {
      super.disposeShell(result);
    }
  }
}
