/*
 * Confirmation dialog for cherry-picking commits into the working tree. createInfoArea places an
 * append-SHA checkbox under the message, preset from the stored repository setting.
 * createActionButton offers a commit button (id 8) only when commitCaption is null, plus the plain
 * button (id 4) and cancel. disposeShell reads the checkbox, stores the choices back through
 * CherryPickDialogAction and calls the callback with whether to commit and whether to append the
 * SHA.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class CherryPickConfirmDialog extends MessageDialog {
    private CheckBoxField panel;
    final String commitCaption;
    final CherryPickCallback callback;
    final CherryPicker owner;

    CherryPickConfirmDialog(CherryPicker owner, MessageIcon icon, String title, String subject, String question, String details, ShellScope scope, String commitCaption, CherryPickCallback callback) {
        super(icon, title, subject, question, details, scope);
        this.owner = owner;
        this.commitCaption = commitCaption;
        this.callback = callback;
    }

    @Override
    protected Control createInfoArea(Composite parent, int statePropKey, MnemonicAssigner mnemonicMgr) {
        Composite panel = WidgetFactory.createPanel(parent);
        Control infoArea = super.createInfoArea(panel, statePropKey, mnemonicMgr);
        this.panel = new CheckBoxField(CherryPickStrings.getAppendShaText(), panel);
        // Preset from the repository's bugtraq info, where disposeShell writes the last choice
        // back.
        this.panel.setChecked(CherryPickDialogAction.isAppendShaEnabled(this.owner.repository.getBugtraqInfo()));
        this.panel.attachTo(mnemonicMgr);
        LayoutBuilder layoutBuilder = LayoutBuilder.of(panel);
        layoutBuilder.addControl(infoArea);
        layoutBuilder.newRow();
        layoutBuilder.addControl(this.panel);
        return panel;
    }

    @Override
    protected Button createActionButton(@NotNull ButtonPanel panel, @NotNull MnemonicAssigner mnemonicAssigner) {
        // the commit variant is only offered when no caption is given
        Button commitButton = this.commitCaption == null ? this.createNamedButton("Cherry-Pick & Commit", 8, ButtonKind.AFFIRMATION, panel, mnemonicAssigner) : null;
        Button okButton = this.createNamedButton(CherryPickStrings.getDialogTitle(), 4, ButtonKind.AFFIRMATION, panel, mnemonicAssigner);
        this.createNamedButton(UiStrings.cancelLabel(), -1, ButtonKind.CANCEL, panel, (MnemonicAssigner)null);
        // The returned button is the default one: the commit button when it exists and the stored
        // commit-after setting is on, otherwise the plain button.
        return ((commitButton == null) || !CherryPickDialogAction.isCommitAfterCherryPick(this.owner.repository.getBugtraqInfo())) ? okButton : commitButton;
    }

    @Override
    protected void disposeShell(int buttonId) {
        // Read before super.disposeShell so the value is taken while the checkbox still belongs to
        // a live shell.
        boolean appendShaToMessage = this.panel.isChecked();
        super.disposeShell(buttonId);
        // Any other id, such as cancel's -1, ends here without storing settings or cherry-picking.
        if (buttonId == 8 || buttonId == 4) {
            boolean commitAfterCherryPick = buttonId == 8;
            // With a caption the commit button was never offered, so the stored commit-after
            // choice is left unchanged.
            if (this.commitCaption == null) {
                CherryPickDialogAction.setCommitAfterCherryPick(commitAfterCherryPick, this.owner.repository.getBugtraqInfo());
            }

            CherryPickDialogAction.setAppendShaEnabled(appendShaToMessage, this.owner.repository.getBugtraqInfo());
            this.callback.cherryPick(commitAfterCherryPick, appendShaToMessage);
        }

    }

}
