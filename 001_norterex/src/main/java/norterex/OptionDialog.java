/*
 * A message dialog with an affirm and a cancel button, an optional check box in the button row,
 * and an optional delay before the affirm action becomes usable. The static show methods add the
 * "don't show again" pattern: a flag in an OptionStore decides whether the dialog appears at all.
 * After the dialog closes, PersistentOptionHandler writes the negated check box state back under
 * that flag and then runs the caller's handler. Closing through the affirm action yields verdict
 * 2; closing through cancel yields -1.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OptionDialog extends MessageDialog {
    public static void show(final @NotNull String contextName, final String message, final String details, final String helpArticleId,
            final String affirmLabel, final @NotNull OptionStore store, final @NotNull ShellScope controller,
            final @NotNull Runnable called) {
        // The context name doubles as the flag name, and no position control is given.
        show(contextName, message, details, helpArticleId, affirmLabel, store, contextName, null, controller, called);
    }

    public static void show(final @Nullable String contextName, final String message, final String details,
            final String helpArticleId, final String affirmLabel, final @NotNull OptionStore store,
            final @NotNull String flagName, final @NotNull ShellScope controller, final @NotNull Runnable called) {
        show(contextName, message, details, helpArticleId, affirmLabel, store, flagName, null, controller, called);
    }

    public static void show(final @Nullable String contextName, final String message, final String details,
            final String helpArticleId, final String affirmLabel, final @NotNull OptionStore store,
            final @NotNull String flagName, final @Nullable Control positionControl, final @NotNull ShellScope controller,
            final @NotNull Runnable called) {
        // The Runnable is wrapped so that it runs from RunnableOption's resetCache.
        show(contextName, message, details, helpArticleId, affirmLabel, store, flagName, positionControl, controller,
                new RunnableOption(called));
    }

    public static void show(final @Nullable String contextName, final String message, final String details,
            final String helpArticleId, final String affirmLabel, final @NotNull OptionStore store,
            final @NotNull String flagName, final @Nullable Control positionControl, final @NotNull ShellScope controller,
            final @NotNull OptionHandler2 optionHandler) {
        // With the default true, the dialog appears until the store holds false. Ticking the box
        // stores !true = false, so the next call takes this branch.
        if (!store.getFlag(flagName, true)) {
            // dialog suppressed: proceed as if it had been confirmed
            optionHandler.handleOption(2);
            return;
        }

        // isWarning false gives the question icon and preferAffirm true.
        final OptionDialog warningDialog = new OptionDialog(contextName, message, details, helpArticleId, affirmLabel, false, controller);
        warningDialog.setCheckBox("Don't show again", false);
        warningDialog.setPositionControl(positionControl);
        warningDialog.show(new PersistentOptionHandler(store, flagName, warningDialog, optionHandler));
    }

    /**
     * Affirm closes with verdict 2 and cancel with -1; both are CloseAction2 instances bound to
     * this dialog.
     */
    private final Action affirmAction;
    private final Action cancelAction;
    private final boolean preferAffirm;

    /**
     * Null means no check box; it is set through setCheckBox before the buttons are built.
     */
    private String checkBoxText;
    /**
     * Zero means no delay.
     */
    private int autoCloseSeconds;
    private Button checkBox;
    private boolean checkBoxChecked;

    public OptionDialog(final @Nullable String title, final String message, final String details, final String helpArticleId,
            final String affirmLabel, final boolean isWarning, final @NotNull ShellScope controller) {
        this(isWarning ? warningType : questionType, title, message, details, helpArticleId, affirmLabel,
                UiStrings.cancelLabel(), !isWarning, controller);
    }

    public OptionDialog(final MessageIcon icon, final @Nullable String title, final String message, final String details,
            final String helpArticleId, final String affirmLabel, final String cancelLabel,
            final boolean preferAffirm, final @NotNull ShellScope controller) {
        // Passes true for resizeEnabled and for approveDefault.
        this(true, icon, title, message, details, helpArticleId, controller, affirmLabel, cancelLabel, preferAffirm, true);
    }

    public OptionDialog(final boolean resizeEnabled, final @NotNull MessageIcon icon, final @Nullable String title,
            final @NotNull String message, final @NotNull String details, final @Nullable String helpArticleId,
            final @NotNull ShellScope controller, final String affirmLabel, final String cancelLabel,
            final boolean preferAffirm, final boolean approveDefault) {
        // No read-more details.
        this(resizeEnabled, icon, title, message, details, helpArticleId, controller, affirmLabel, cancelLabel,
                preferAffirm, approveDefault, Set.of());
    }

    OptionDialog(final boolean resizeEnabled, final @NotNull MessageIcon icon, final @Nullable String title,
                 final @NotNull String message, final @NotNull String details, final @Nullable String helpArticleId,
                 final @NotNull ShellScope controller, final String affirmLabel, final String cancelLabel,
                 final boolean preferAffirm, final boolean approveDefault, Set readMoreDetails) {
        // title, close and border style, resizable if the flag is set
        super(resizeEnabled, 0x860 | (DebugFlags.isDebugBuild ? 16 : 0),
                icon, title, message, details, helpArticleId, controller, approveDefault, readMoreDetails);
        this.preferAffirm = preferAffirm;
        this.affirmAction = new CloseAction2(this, affirmLabel, 2);
        this.cancelAction = new CloseAction2(this, cancelLabel, -1);
    }

    @Override
    protected Button createActionButton(final ButtonPanel buttonPanel, final MnemonicAssigner mnemonics) {
        // The check box is added first, so it is the first entry in the OTHER group.
        if (this.checkBoxText != null) {
            this.checkBox = buttonPanel.addCheckBox(this.checkBoxText);
            this.checkBox.setSelection(this.checkBoxChecked);
            mnemonics.addButton(this.checkBox);
        }
        final Button affirmButton = this.createButton(this.affirmAction, ButtonKind.AFFIRMATION, buttonPanel, mnemonics);
        // The cancel button gets no mnemonic when it carries the standard cancel label; a custom
        // label takes part in mnemonic assignment.
        final Button cancelButton = this.createButton(this.cancelAction, ButtonKind.CANCEL, buttonPanel,
                this.cancelAction.getText().equals(UiStrings.cancelLabel()) ? null : mnemonics);
        // A disabled affirm button is never returned, even when preferAffirm is set.
        return this.preferAffirm && affirmButton.isEnabled() ? affirmButton : cancelButton;
    }

    @Override
    protected void setInitialFocus() {
        super.setInitialFocus();

        if (this.autoCloseSeconds == 0) {
            return;
        }

        // Example: setAutoCloseSeconds(5) disables the affirm action at once. This timer enables
        // it again 5000 ms after initial focus, unless the dialog was disposed in the meantime.
        DisplayManager.timerExec(this.autoCloseSeconds * 1000, () -> {
            if (this.isDisposed()) {
                return;
            }
            this.affirmAction.setEnabled(true);
        });
    }

    @Override
    protected void disposeShell(final int closeReason) {
        if (this.checkBox != null) {
            // Copied before super disposes the widgets, so isCheckBoxChecked still answers after
            // the dialog has closed.
            this.checkBoxChecked = this.checkBox.getSelection();
        }
        super.disposeShell(closeReason);
    }

    public boolean isCheckBoxChecked() {
        // Throws when no check box was built, that is, when setCheckBox was never called or the
        // buttons have not been created yet.
        if (this.checkBox == null) {
            throw new BugException("no checkbox defined");
        }
        return this.checkBoxChecked;
    }

    public void setCheckBox(final @NotNull String checkBoxText, final boolean checked) {
        this.checkBoxText = checkBoxText;
        this.checkBoxChecked = checked;
    }

    public void setAutoCloseSeconds(final int autoCloseSeconds) {
        // Only positive values are accepted; from here the affirm action stays disabled until the
        // timer scheduled in setInitialFocus fires.
        Assert.assertTrue(autoCloseSeconds > 0);
        this.autoCloseSeconds = autoCloseSeconds;
        this.affirmAction.setEnabled(false);
    }

    /**
     * Returns the affirm action; CheckBoxDialog toggles it through this accessor.
     */
    protected final Action getLogger() {
        return this.affirmAction;
    }
}
