/*
 * Asks the user to accept or reject a server certificate fingerprint, showing an icon with a
 * message and hint above read-only server and fingerprint fields. When an old fingerprint is
 * given, the case is treated as a change and gets a warning icon and wording about a possible
 * security problem; otherwise a question icon asks whether the fingerprint is correct.
 * PromptingTrustManager creates this dialog inside BlockingLoader.succeeds when a certificate is
 * not trusted by other means.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FingerprintDialog extends BaseDialog {

  private final String fingerprint;
  @Nullable
  private final String oldFingerprint;
  private final String server;

  public FingerprintDialog(@NotNull String fingerprint, @Nullable String oldFingerprint, @NotNull String server, @NotNull ShellScope shellScope) {
    super(SWT.DIALOG_TRIM | SWT.RESIZE, "scSslFingerprint", shellScope);
    this.fingerprint = fingerprint;
    this.oldFingerprint = oldFingerprint;
    this.server = server;
    setTitle("Server Fingerprint");
  }

  @Override
  protected void buildContent(@NotNull Shell shell) {
    Composite panel = WidgetFactory.createPanel(shell);
    SimpleLayoutDialog.layoutControls(
      buildDetails(panel),
      buildButtons(panel),
      panel);
  }

  private Control buildButtons(Composite panel) {
    final ButtonPanel buttons = new ButtonPanel(panel);
    // Both buttons close the dialog through CloseAction2, Accept passing 2 and Reject passing -1.
    final Button saveButton = buttons.addButton(new CloseAction2(this, "Accept", 2), ButtonKind.AFFIRMATION);
    final Button cancelButton = buttons.addButton(new CloseAction2(this, "Reject", -1), ButtonKind.CANCEL);
    // Mnemonics are assigned only after both buttons are added, so the assigner sees the full set.
    MnemonicAssigner mnemonics = MnemonicAssigner.create();
    mnemonics.addButton(saveButton);
    mnemonics.addButton(cancelButton);
    mnemonics.assign();
    // a changed fingerprint defaults to rejecting
    setDefaultButton(oldFingerprint != null ? cancelButton : saveButton);
    return buttons.buildPanel();
  }

  private Composite buildDetails(Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);

    ReadOnlyTextField serverField = ReadOnlyTextField.create("Server", panel);
    serverField.setText(server);

    ReadOnlyTextField fingerprintField = ReadOnlyTextField.create("SHA fingerprint", panel);
    fingerprintField.setText(fingerprint);

    ControlRow row = ControlRow.create(panel);
    row.addControl(buildMessage(panel));
    row.addGap();
    row.addField(serverField);
    row.addGap();
    row.addField(fingerprintField);
    return panel;
  }

  private Composite buildMessage(Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);
    final MessageIcon icon;
    final String message;
    final String hint;
    if (oldFingerprint != null) {
      icon = MessageDialog.warningType;
      message = "The server fingerprint has changed! Is the change correct?";
      hint = "This might indicate a security problem! When in doubt, contact your server administrator.";
    } else {
      icon = MessageDialog.questionType;
      message = "Is the following server fingerprint correct?";
      hint = "When in doubt, contact your server administrator.";
    }

    // Both labels get a width hint of 500 times the DPI factor, for example 1000 at a factor of 2.
    final int wHint = WidgetUtils.getDpiFactorOf(panel) * 500;
    Control messageLabel = ControlFactory.createLabel(message, DisplayManager.getDispatcher().getMessageFont(), wHint, panel);
    Control hintLabel = ControlFactory.createLabel(hint, DisplayManager.getDispatcher().getHintFont(), wHint, panel);

    // The grid has a fixed column, a gap column and a fill column, and a row, a gap row and a fill
    // row; the icon spans all three rows in the first column while message and hint sit in the
    // first and last rows of the fill column.
    GridBuilder builder = GridBuilder.create(panel);
    builder.addColumn();
    builder.addGapColumn();
    builder.addFillColumn();
    builder.addRow();
    builder.addGapRow();
    builder.addFillRow();

    builder.addSpanned(icon.createControl(panel), 0, 0, 3, 1, Alignment.BEGIN, Alignment.FILL);
    builder.add(messageLabel, 0, 2);
    builder.add(hintLabel, 2, 2);
    return panel;
  }

}
