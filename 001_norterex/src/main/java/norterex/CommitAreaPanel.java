/*
 * Builds and drives the commit area: a message editor, amend, squash, sign-off and bypass-hook
 * checkboxes, an author avatar and a commit button, all in one composite. CommitPanelLayout
 * positions them by reading the package-visible fields, and the enabled state of squash and of the
 * author control decides whether the layout shows them or moves them out of view. Callers wire
 * behaviour through the add*Listener methods and push state in through the setters. The option
 * getters count an option only when it is both enabled and checked.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitAreaPanel {
    private final Composite container;
    private final CommitMessageModel messageEditor;
    final CheckBoxField amendToggle;
    private final TooltipPanel tooltipPanel;
    final CheckBoxField squashOption;
    final CheckBoxField signOffOption;
    final CheckBoxField bypassHookOption;
    final AvatarView authorSelector;
    final Button commitButton;
    /**
     * Starts as EMPTY; the editor reads it through the supplier registered in the constructor, so
     * setMode takes effect on the next read without re-registering.
     */
    private CommitFileSets mode = CommitFileSets.EMPTY;

    public CommitAreaPanel(CommitEnvironment environment, ChangeRegistry registry, CommentLineHandler commentHandler,
            GravatarCache gravatarCache, CursorManager cursorManager, ShellScope scope, Composite parent) {
        container = WidgetFactory.createPanel(parent);
        messageEditor = new CommitMessageModel(false, new Point(100, 20), environment.getCommitOptions(), scope,
                container);
        messageEditor.updateMargins();
        // The editor starts read-only until setMessageEditable turns editing on.
        messageEditor.setEnabledState(false);
        // The lambda asks the handler for its comment filter on each call rather than capturing
        // one filter now.
        messageEditor.initCompletion(registry, () -> commentHandler.getCommentFilter());
        messageEditor.setCombinedFileSupplier(() -> mode);
        tooltipPanel = new TooltipPanel();
        amendToggle = new CheckBoxField(CommitStrings.getAmendLastCommitLabel(), tooltipPanel, container);
        squashOption = new CheckBoxField("Create simple commit ('squash')", container);
        // Squash starts disabled, so the layout places its row off-screen until
        // setSquashSelected(true).
        squashOption.setOptionEnabled(false);
        signOffOption = new CheckBoxField("Add 'Signed-off-by' signature", container);
        bypassHookOption = new CheckBoxField("Bypass commit hook", container);
        authorSelector = new AvatarView(gravatarCache, GravatarCache.largeSize, container, cursorManager);
        MnemonicAssigner assigner = MnemonicAssigner.create();
        amendToggle.attachTo(assigner);
        squashOption.attachTo(assigner);
        signOffOption.attachTo(assigner);
        bypassHookOption.attachTo(assigner);
        // assign() runs after all four checkboxes are attached, so it sees them together.
        assigner.assign();
        commitButton = WidgetFactory.createButton(false, container);
        commitButton.setText(Localization.translateRequired("Commit", ComponentKind.button, container));
        Control control = messageEditor.getControl();
        // Paint handler that draws a one-pixel strip in the border colour just under the message
        // control, as wide as that control.
        container.addListener(9, event -> {
            Rectangle bounds = control.getBounds();
            event.gc.setBackground(BorderedPanel.getBorderColor(control));
            event.gc.fillRectangle(0, bounds.height, bounds.width, 1);
        });
        // The layout is installed last, after every field it reads has been assigned.
        container.setLayout(new CommitPanelLayout(this, control, container));
    }

    public Control getControl() {
        return container;
    }

    public Control getMessageControl() {
        return messageEditor.getControl();
    }

    @NotNull
    public Set getFocusableControls() {
        // Set.of gives an immutable set and throws if any element is null or two are equal.
        Set controls = Set.of(squashOption.getControl(), signOffOption.getControl(), bypassHookOption.getControl(),
                amendToggle.getControl(), commitButton);
        if (controls == null) {
            throwNullArgument(0);
        }
        return controls;
    }

    public void addTextChangeListener(Runnable runnable) {
        messageEditor.onFocusLost(runnable);
    }

    public void addTextActionListener(@NotNull Runnable runnable) {
        if (runnable == null) {
            throwNullArgument(1);
        }
        messageEditor.onShow(runnable);
    }

    public void addTextModifyListener(Runnable runnable) {
        messageEditor.onKeyDown(runnable);
    }

    public void addAmendListener(Runnable runnable) {
        // The value handed to the consumer is ignored, and the runnable runs whenever bind invokes
        // it.
        amendToggle.bind(node -> runnable.run());
    }

    public void addAuthorListener(Runnable runnable) {
        authorSelector.addClickListener(runnable);
    }

    public void addCommitButtonListener(Runnable runnable) {
        ButtonFactory.addSelectionListener(commitButton, runnable);
    }

    public void setCommitEnabled(boolean enabled) {
        commitButton.setEnabled(enabled);
        // Disabling the button while it holds focus moves focus to the message editor, so focus is
        // not left on a disabled control.
        if (!enabled && commitButton.isFocusControl()) {
            messageEditor.getControl().setFocus();
        }
    }

    public void setOptionsEnabled(boolean enabled) {
        signOffOption.setOptionEnabled(enabled);
        bypassHookOption.setOptionEnabled(enabled);
        // The author control's enabled state also tells the layout whether to show the avatar.
        authorSelector.getControl().setEnabled(enabled);
    }

    public void refreshLayout() {
        container.requestLayout();
        container.redraw();
    }

    public boolean isAmendSelected() {
        return isOptionActive(amendToggle);
    }

    public void setAmendMode(boolean enabled, @Nullable String tooltip) {
        // Example: setAmendMode(false, text) disables amend, shows text and unchecks it, while
        // setAmendMode(true, null) enables it, clears the tooltip and keeps the check state.
        amendToggle.setOptionEnabled(enabled);
        tooltipPanel.setTooltip(tooltip);
        if (tooltip != null) {
            amendToggle.setChecked(false);
        }
    }

    public boolean isSquashSelected() {
        return isOptionActive(squashOption);
    }

    public void setSquashSelected(boolean selected) {
        // Works on the enabled state, not the check mark, and returns early when unchanged, so a
        // relayout happens only on a real switch.
        if (squashOption.isOptionEnabled() == selected) {
            return;
        }
        squashOption.setOptionEnabled(selected);
        refreshLayout();
    }

    public boolean isSignOffSelected() {
        return isOptionActive(signOffOption);
    }

    public void setSignOffSelected(boolean selected) {
        signOffOption.setChecked(selected);
    }

    public boolean isBypassHookSelected() {
        return isOptionActive(bypassHookOption);
    }

    /**
     * Sign-off is left as it is; only amend, squash and bypass-hook are unchecked.
     */
    public void resetOptions() {
        amendToggle.setChecked(false);
        squashOption.setChecked(false);
        bypassHookOption.setChecked(false);
    }

    public void ensureMessageSaved() {
        if (!messageEditor.isFocused()) {
            messageEditor.activate();
        }
    }

    @NotNull
    public String getMessage() {
        String message = messageEditor.getMessage();
        if (message == null) {
            throwNullArgument(2);
        }
        return message;
    }

    public void setMessage(@NotNull String message) {
        if (message == null) {
            throwNullArgument(3);
        }
        // When the text is already equal, only cancelCompletion is called and the editor's text is
        // not replaced.
        if (messageEditor.getMessage().equals(message)) {
            messageEditor.cancelCompletion();
            return;
        }
        messageEditor.setMessage(message);
    }

    public CommitMessage getMessageFormat() {
        return messageEditor.captureState();
    }

    public void setMessageFormat(@NotNull CommitMessage format) {
        if (format == null) {
            throwNullArgument(4);
        }
        // Same rule as setMessage, comparing the captured editor state with the given one.
        if (messageEditor.captureState().equals(format)) {
            messageEditor.cancelCompletion();
            return;
        }
        messageEditor.restoreState(format);
    }

    public void setMessageEditable(boolean editable) {
        messageEditor.setEnabledState(editable);
    }

    public void setAuthor(@Nullable String name, @Nullable String email) {
        // Tooltip example: name N with email E gives "N <E>", N alone gives "N", and a null name
        // gives the fixed text even when an email is set.
        authorSelector.setTooltip(name != null ? name + (email != null ? " <" + email + ">" : "") : "No name configured.");
        authorSelector.loadAvatar(name, email);
    }

    public void updateDefaultButton(boolean enabled, Shell shell) {
        // The commit button becomes default only when enabled and visible. Otherwise the shell's
        // default is cleared only if it is this button, so another default button stays.
        if (enabled && commitButton.isVisible()) {
            shell.setDefaultButton(commitButton);
        } else if (shell.getDefaultButton() == commitButton) {
            shell.setDefaultButton(null);
        }
    }

    public void setMode(CommitFileSets mode) {
        this.mode = mode;
    }

    private static boolean isOptionActive(CheckBoxField option) {
        // A checked but disabled option counts as not selected.
        return option.isOptionEnabled() && option.isChecked();
    }

    /**
     * Indices 1, 3 and 4 are null arguments and throw IllegalArgumentException naming position 0.
     * Indices 0 and 2 are null return values and throw IllegalStateException with no argument in
     * the text.
     */
    private static void throwNullArgument(int i) {
        String message;
        switch (i) {
            case 1:
            case 3:
            case 4:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
            default:
                message = "@NotNull method must not return null";
                break;
        }
        int count;
        switch (i) {
            case 1:
            case 3:
            case 4:
                count = 1;
                break;
            default:
                count = 0;
                break;
        }
        Object[] args = new Object[count];
        switch (i) {
            case 1:
            case 3:
            case 4:
                args[0] = "0";
                break;
            default:
                break;
        }
        String formatted = String.format(message, args);
        RuntimeException exception;
        switch (i) {
            case 1:
            case 3:
            case 4:
                exception = new IllegalArgumentException(formatted);
                break;
            default:
                exception = new IllegalStateException(formatted);
                break;
        }
        throw exception;
    }
}
