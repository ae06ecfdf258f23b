/*
 * An option dialog with a second check box, placed under the message in the info area rather than
 * in the button row. createInfoArea builds the box and can wire it to enable or disable the affirm
 * action. disposeShell copies the box's state out before the widgets go, so isCheckBoxChecked2 can
 * be read after the dialog closes. enableCheckBoxAction only takes effect if it is called before
 * the info area is built.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CheckBoxDialog extends OptionDialog {
    private final String text;
    private boolean checkBoxAction;
    private CheckBoxField checkBox2;
    private boolean checkBoxChecked2;

    public CheckBoxDialog(
            final @Nullable String title, final String message, final String details, final String helpArticleId,
            final String checkBoxText, final String actionLabel, final boolean isWarning,
            final @NotNull ShellScope controller) {
        // !isWarning reaches OptionDialog's preferAffirm argument through the last constructor, so
        // only a question dialog prefers the affirm button.
        this(isWarning ? warningType : questionType, title, message, details, helpArticleId, checkBoxText, actionLabel,
                UiStrings.cancelLabel(), !isWarning, controller);
    }

    public CheckBoxDialog(
            final MessageIcon icon, final @Nullable String title, final String message, final String details, final String helpArticleId,
            final String checkBoxText, final String foregroundActionLabel, final String backgroundActionLabel, final boolean cancelEnabled,
            final @NotNull ShellScope controller) {
        // The check box starts unchecked.
        this(icon, title, message, details, helpArticleId, checkBoxText, false, foregroundActionLabel, backgroundActionLabel,
                cancelEnabled, controller);
    }

    public CheckBoxDialog(
            final MessageIcon icon, final @Nullable String title, final String message, final String details, final String helpArticleId,
            final String text, final boolean checkBoxChecked, final String foregroundActionLabel,
            final String backgroundActionLabel, final boolean showError, final @NotNull ShellScope controller) {
        super(icon, title, message, details, helpArticleId, foregroundActionLabel, backgroundActionLabel, showError, controller);
        this.text = text;
        this.checkBoxChecked2 = checkBoxChecked;
    }

    @Override
    protected Control createInfoArea(final Composite panel, final int flags, final MnemonicAssigner mnemonics) {
        final Composite contentPanel = WidgetFactory.createPanel(panel);

        // The parent's info area is built inside a new panel so the check box can sit below it in
        // the same grid.
        final Control information = super.createInfoArea(contentPanel, flags, mnemonics);

        this.checkBox2 = new CheckBoxField(this.text, contentPanel);
        this.checkBox2.attachTo(mnemonics);
        this.checkBox2.setChecked(this.checkBoxChecked2);
        if (this.checkBoxAction) {
            // the affirmation button is only enabled while the check box is checked
            this.checkBox2.addChangeListener(event -> this.getLogger().setEnabled(this.checkBox2.isChecked()));
        }

        final GridBuilder gridBuilder = GridBuilder.create(contentPanel);
        gridBuilder.addColumn();
        gridBuilder.addGrowingColumn();
        gridBuilder.addRow();
        // Row 0 holds the message across both columns, then comes a gap row, and the check box
        // takes the growing row spanning both columns.
        gridBuilder.placeSpanning(information, 0, 0, 1, 2);
        gridBuilder.addGapRow();
        gridBuilder.placeSpanning(this.checkBox2, gridBuilder.addGrowingRow(), 0, 1, 2);
        return contentPanel;
    }

    @Override
    protected void focusFirstControl() {
        // Relies on createInfoArea having run, since the field is null before that.
        this.checkBox2.focus();
    }

    @Override
    protected void disposeShell(final int verdict) {
        // Read before super disposes the widgets, because a disposed SWT widget can no longer be
        // queried.
        this.checkBoxChecked2 = this.checkBox2.isChecked();
        super.disposeShell(verdict);
    }

    public void enableCheckBoxAction() {
        this.checkBoxAction = true;
    }

    /**
     * Returns the constructor's initial state until the dialog has been closed.
     */
    public boolean isCheckBoxChecked2() {
        return this.checkBoxChecked2;
    }
}
