/*
 * Builds a commit area: a message editor, plus a panel holding an amend check box, a Push check
 * box and a Commit button laid out in a grid. The owner wires behaviour in afterwards, each setter
 * forwarding a Runnable or listener to the message model, a check box or the button. A check box
 * counts as active only when it is both enabled and checked. The methods that disable a control
 * first move focus to the message editor if that control had it. Message text and state are
 * rewritten only when they differ from what is already there.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitPanel {
    private final Composite container;

    private final CommitMessageModel messageBox;

    private final CheckBoxField commitAction;
    private final TooltipPanel hintText;
    private final CheckBoxField pushAction;
    private final Button commitButton;

    public CommitPanel(CommitEnvironment environment, ChangeRegistry registry, CommentLineHandler commentHandler,
                       ShellScope scope, Composite parent) {
        this.messageBox = new CommitMessageModel(false, new Point(100, 50), environment.getCommitOptions(), scope, parent);
        this.messageBox.updateMargins();
        // The comment filter is looked up each time completion asks for it, so later changes in
        // commentHandler are seen.
        this.messageBox.initCompletion(registry, () -> commentHandler.getCommentFilter());
        this.messageBox.installPlaceholder();
        this.container = WidgetFactory.createPanel(parent);
        this.hintText = new TooltipPanel();
        this.commitAction = new CheckBoxField(CommitStrings.getAmendLastCommitLabel(), this.hintText, this.container);
        this.pushAction = new CheckBoxField("Push", this.container);
        // Push starts disabled, and only setPushState enables it.
        this.pushAction.setEnabled(false);
        // Both check boxes are attached before the single assign call, so assign sees both labels
        // at once.
        MnemonicAssigner mnemonics = MnemonicAssigner.create();
        this.commitAction.attachTo(mnemonics);
        this.pushAction.attachTo(mnemonics);
        mnemonics.assign();
        this.commitButton = WidgetFactory.createButton(false, this.container);
        this.commitButton.setText("Commit");
        // Sizes scale with the DPI factor. The bottom margin is the default minimum height times
        // the factor, and the row spacing is the default minimum width times it. The button gets
        // spanWidth(80 * dpiFactor), i.e. 160 at a factor of 2.
        int dpiFactor = WidgetUtils.getDpiFactorOf(this.container);
        int bottomMargin = DialogMetrics.getDefaults().getMinHeight() * dpiFactor;
        GridBuilder grid = GridBuilder.of(this.container);
        grid.startLayout();
        int column = grid.firstColumn();
        // The two check boxes go one per row in the first column; the button follows in a third
        // row after the row spacing is set.
        grid.addControl(this.commitAction, grid.currentRow(), column);
        grid.nextRow();
        grid.addControl(this.pushAction, grid.currentRow(), column);
        grid.setRowSpacing(DialogMetrics.getDefaults().getMinWidth() * dpiFactor);
        grid.addControl(this.commitButton, grid.nextRow(), grid.spanWidth(80 * dpiFactor));
        grid.setBottomMargin(bottomMargin);
    }

    public void setEditHandler(Runnable runnable) {
        this.messageBox.onFocusLost(runnable);
    }

    public void setCombinedFileSupplier(Supplier supplier) {
        this.messageBox.setCombinedFileSupplier(supplier);
    }

    public void setSearchHandler(Runnable runnable) {
        this.messageBox.onKeyDown(runnable);
    }

    public void setCommitAction(Runnable runnable) {
        // Runs on every event from the check box regardless of its enabled state, unlike
        // setPushAction.
        this.commitAction.bind(event -> runnable.run());
    }

    public void setPushAction(Runnable runnable) {
        this.pushAction.bind(event -> {
            // Checked when the event arrives, so events while Push is disabled are dropped.
            if (this.pushAction.isEnabled()) {
                runnable.run();
            }

        });
    }

    public void setClearHandler(Runnable runnable) {
        this.messageBox.onShow(runnable);
    }

    public void setCompletionProvider(Action provider) {
        this.messageBox.attachContextMenu(provider);
    }

    public void setFocusHandler(Runnable runnable) {
        this.messageBox.onDeactivate(runnable);
    }

    public void bindCommitButton(Runnable runnable) {
        ButtonFactory.bind(this.commitButton, runnable);
    }

    public void addFocusListener(Listener listener) {
        // SWT event types 15 and 16 are FocusIn and FocusOut, so the listener hears focus entering
        // and leaving each of the four controls.
        Iterator iterator = List.of(this.messageBox.getControl(), this.commitAction.getControl(), this.pushAction.getControl(), this.commitButton).iterator();

        while(iterator.hasNext()) {
            Control control = (Control)iterator.next();
            control.addListener(15, listener);
            control.addListener(16, listener);
        }

    }

    public Control getContainer() {
        return this.container;
    }

    public Control getMessageControl() {
        return this.messageBox.getControl();
    }

    public boolean isCommitEnabled() {
        // A box that is disabled but still checked reads as false.
        return isActive(this.commitAction);
    }

    public void setCommitEnabled(boolean checked) {
        this.commitAction.setChecked(checked);
    }

    public boolean isPushEnabled() {
        return isActive(this.pushAction);
    }

    public void setPushEnabled(boolean checked) {
        this.pushAction.setChecked(checked);
    }

    public void focusMessage() {
        this.messageBox.activate();
    }

    /**
     * The tooltip is replaced even by null. A non-null hint also clears the checkmark, while a
     * null hint leaves the checked state as it is.
     */
    public void setCommitWithHint(boolean enabled, @Nullable String hint) {
        this.setActionState(enabled, this.commitAction);
        this.hintText.setTooltip(hint);
        if (hint != null) {
            this.setCommitEnabled(false);
        }

    }

    public void setPushState(boolean enabled) {
        this.setActionState(enabled, this.pushAction);
    }

    public int getMessageLength() {
        return this.messageBox.getCaretBottom();
    }

    /**
     * Activates the message box only when it lacks focus, whatever its text.
     */
    public void focusIfEmpty() {
        if (!this.messageBox.isFocused()) {
            this.messageBox.activate();
        }

    }

    public void setCommitButtonEnabled(boolean enabled) {
        // Focus is moved to the message control before disabling, so the editor, not the disabled
        // button, holds focus afterwards.
        if (!enabled && this.commitButton.isFocusControl()) {
            this.messageBox.getControl().setFocus();
        }

        this.commitButton.setEnabled(enabled);
    }

    public void setDefaultButton(boolean isDefault) {
        Shell shell = this.container.getShell();
        // The button becomes default only while visible. When clearing, the shell default is reset
        // only if it is this button, so another button set as default is left alone.
        if (isDefault && this.commitButton.isVisible()) {
            shell.setDefaultButton(this.commitButton);
        } else if (shell.getDefaultButton() == this.commitButton) {
            shell.setDefaultButton((Button)null);
        }

    }

    public void setMessage(@NotNull String message) {
        if (message == null) {
            $$$reportNull$$$0(0);
        }

        // An identical message is not set again, e.g. setMessage("Fix") while "Fix" is shown only
        // cancels pending completion.
        if (this.messageBox.getMessage().equals(message)) {
            this.messageBox.cancelCompletion();
        } else {
            this.messageBox.setMessage(message);
        }

    }

    @NotNull
    public CommitMessage getSelectedItem() {
        // A null captured state becomes an IllegalStateException rather than reaching the caller.
        CommitMessage state = this.messageBox.captureState();
        if (state == null) {
            $$$reportNull$$$0(1);
        }

        return state;
    }

    public void setSelectedItem(@NotNull CommitMessage state) {
        if (state == null) {
            $$$reportNull$$$0(2);
        }

        // Same equality short-cut as setMessage, comparing whole captured states.
        if (this.messageBox.captureState().equals(state)) {
            this.messageBox.cancelCompletion();
        } else {
            this.messageBox.restoreState(state);
        }

    }

    private void setActionState(boolean enabled, CheckBoxField field) {
        // Same focus hand-off as setCommitButtonEnabled, applied to a check box's control.
        if (!enabled && field.getControl().isFocusControl()) {
            this.messageBox.activate();
        }

        field.setEnabled(enabled);
    }

    private static boolean isActive(CheckBoxField field) {
        return field.isEnabled() && field.isChecked();
    }

    /**
     * Index 1 is getSelectedItem's null-return check and throws IllegalStateException with no
     * argument. Every other index throws IllegalArgumentException naming argument 0.
     */
    private static void $$$reportNull$$$0(int index) {
        String format;
        switch(index) {
            case 1:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] args;
        switch(index) {
            case 1:
                args = new Object[0];
                break;
            default:
                args = new Object[1];
        }

        switch(index) {
            case 1:

                break;
            default:
                args[0] = "0";
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch(index) {
            case 1:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
        }

        throw exception;
    }
}
