package norterex;

import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple modal dialog showing a message to the user with a single close
 * button and an optional checkbox.
 *
 * @see MessageDialog
 */
public final class MessageDialog2 extends MessageDialog
{
    private String title2;
    private String checkBoxText;
    private int timeoutSeconds;

    private CloseAction2 okAction;
    private Button checkBox;
    private boolean checkBoxSelected;
    private Consumer callback;

    /**
     * Shows a warning dialog with an optional caption and message.
     *
     * @param title      optional window title
     * @param caption    message
     * @param smallNote  small caption below the dialog's caption
     * @param detail     optional detail message
     * @param isPlainDetail flag for the detail box mode
     * @param shell      scope
     * @return dialog to show
     */
    @NotNull
    public static MessageDialog2 warn(
      @Nullable final String title, @NotNull final String caption, @NotNull final String smallNote, @Nullable final String detail,
      final boolean isPlainDetail,
      @NotNull final ShellScope shell)
    {
        // Logs and then delegates with buttonFirst true and no extra parts.
        Log.getLogger("q.dialog").debug("Show (warn): "+caption+" - "+smallNote+" - "+detail);

        return warn(title, caption, smallNote, detail, isPlainDetail, shell, true);
    }

    /**
     * Shows a warning dialog with an optional caption and message.
     *
     * @param title        optional window title
     * @param caption      message
     * @param smallNote    small caption below the dialog's caption
     * @param detail       optional detail message
     * @param isPlainDetail flag for the detail box mode
     * @param shell        scope
     * @param buttonFirst  passed on to the base dialog
     * @param parts        additional parts to display
     * @return dialog to show
     */
    @NotNull
    public static MessageDialog2 warn(
      @Nullable final String title, @NotNull final String caption, @NotNull final String smallNote, @Nullable final String detail,
      final boolean isPlainDetail,
      @NotNull final ShellScope shell, final boolean buttonFirst,
      @NotNull final ComponentKind... parts)
    {
        Log.getLogger("q.dialog").debug("Show (warn): "+caption+" - "+smallNote+" - "+detail);

        // Set.of throws on duplicate parts, so each ComponentKind may be passed only once.
        return new MessageDialog2(warningType, title, caption, smallNote, detail, isPlainDetail, shell, buttonFirst, Set.of(parts));
    }

    /**
     * Shows an info dialog.
     *
     * @param title       optional window title
     * @param caption     message
     * @param description further description
     * @param detail      optional detail message
     * @param isPlainDetail flag for the detail box mode
     * @param shell       scope
     * @return dialog to show
     */
    @NotNull
    public static MessageDialog2 info(
            @Nullable String title, @NotNull String caption, @NotNull String description, @Nullable String detail,
            boolean isPlainDetail,
            @NotNull ShellScope shell)
    {
        Log.getLogger("q.dialog").debug("Show: "+caption+" - "+description+" - "+detail);

        return new MessageDialog2(infoType, title, caption, description, detail, isPlainDetail, shell, true, Set.of());
    }

    /**
     * Shows an error dialog.
     *
     * @param title       optional window title
     * @param caption     message
     * @param description further description
     * @param detail      optional detail message
     * @param isPlainDetail flag for the detail box mode
     * @param shell       scope
     * @param attachments additional parts to show in the dialog
     * @return dialog to show
     */
    @NotNull
    public static MessageDialog2 error(
            @Nullable String title, @NotNull String caption, @NotNull String description, @Nullable String detail,
            boolean isPlainDetail,
            @NotNull ShellScope shell, @NotNull final ComponentKind... attachments)
    {
        Log.getLogger("q.dialog").debug("Show (error): "+caption+" - "+description+" - "+detail);

        return new MessageDialog2(errorType, title, caption, description, detail, isPlainDetail, shell, true, Set.of(attachments));
    }

    /**
     * Shows a dialog that has a "Don't show again" checkbox, unless the
     * stored flag says otherwise.
     *
     * @param messageType     type of message
     * @param title           optional window title
     * @param caption         message
     * @param description     further description
     * @param option          detail message
     * @param store           access to remember user choice
     * @param settingsCaption name of the stored flag
     * @param shell           scope
     * @return true if dialog was shown, false if dialog not shown due to the stored flag
     */
    public static boolean showOnce(
            @NotNull final MessageIcon messageType, @Nullable final String title, @NotNull final String caption, @NotNull final String description,
            @NotNull final String option,
            @NotNull final OptionStore store, @NotNull final String settingsCaption,
            @NotNull final ShellScope shell)
    {
        return showOnce(messageType, title, caption, description, option, store, settingsCaption, shell, OptionHandler.NO_OP);
    }

    /**
     * Shows a dialog that has a "Don't show again" checkbox, unless the
     * stored flag says otherwise. When the dialog returns, the flag is
     * stored and the callback is notified.
     *
     * @param messageType type of message
     * @param title       optional window title
     * @param caption     message
     * @param description further description
     * @param option      detail message
     * @param store       access to remember user choice
     * @param name        name of the stored flag
     * @param shell       scope
     * @param callback    handle return value
     * @return true if dialog was shown, false if dialog not shown due to the stored flag
     */
    public static boolean showOnce(
      @NotNull final MessageIcon messageType, @Nullable String title, @NotNull String caption, @NotNull String description,
      @NotNull final String option,
      @NotNull final OptionStore store, @NotNull final String name,
      @NotNull final ShellScope shell, @NotNull final OptionHandler callback)
    {
        // A missing flag counts as true, so the dialog is shown until the user checks the box
        // once.
        if(!store.getFlag(name, true)){
            return false;
        }

        Log.getLogger("q.dialog").debug("Show: "+caption+" - "+description+" - "+option);
        final MessageDialog2 dialog = new MessageDialog2(messageType, title, caption, description, option, false, shell, true, Set.of());
        dialog.setCheckBoxText("Don't show again");
        // The flag is stored before the callback runs, so the callback already sees the new
        // setting; it is stored as the inverse of the checkbox state.
        dialog.show(returnValue -> {
            // isCheckBoxSelected is safe here because setCheckBoxText above guarantees a checkbox
            // is created.
            store.setFlag(name, !dialog.isCheckBoxSelected());
            callback.handleOption(returnValue);
        });

        return true;
    }

    private MessageDialog2(
      @NotNull final MessageIcon type, @Nullable final String title, @NotNull final String caption, @NotNull final String smallNote, @Nullable final String detail,
      final boolean isPlainDetail,
      @NotNull final ShellScope shell, final boolean buttonFirst,
      final Set parts)
    {
        // Bit 65536 is added only for plain detail mode.
        super(true, 0x860 | (isPlainDetail ? 65536 : 0),
              type, title, caption, smallNote, detail, shell, buttonFirst, parts);

        // The close button label defaults to "Ok"; setTitle3 must be called before the buttons are
        // created to take effect.
        title2=UiStrings.okLabel();
    }

    /**
     * Creates the optional checkbox and the close button.
     *
     * @param buttonPanel      panel where to insert the button(s)
     * @param mnemonicAssigner assigner for input of mnemonics
     * @return the button to be set as the default button
     */
    @Override
    protected Button createActionButton(@NotNull final ButtonPanel buttonPanel, @NotNull final MnemonicAssigner mnemonicAssigner)
    {
        // The checkbox exists only if setCheckBoxText was called before the buttons are created.
        if(checkBoxText!=null){
            checkBox=buttonPanel.addCheckBox(checkBoxText);
            mnemonicAssigner.addButton(checkBox);
        }

        // The close button returns 2, the same affirmative code as DialogBase's "Ok".
        okAction=new CloseAction2(this, title2, 2);
        // With a timeout the button starts disabled and is enabled in setInitialFocus.
        if(timeoutSeconds>0){
            okAction.setEnabled(false);
        }

        if(callback!=null){
            buttonPanel.addTooltipLabel(callback);
        }

        // The button is added as the CANCEL kind so that Escape and the button share one close
        // path, see cancel().
        return createButton(okAction, ButtonKind.CANCEL, buttonPanel, null);
    }

    /**
     * Enables the close button after the timeout, if one is set.
     */
    @Override
    protected void setInitialFocus()
    {
        super.setInitialFocus();

        // Zero means no timeout; the button was never disabled, so nothing needs scheduling.
        if(timeoutSeconds==0){
            return;
        }

        // The delay is in milliseconds, so 5 seconds becomes 5000.
        DisplayManager.timerExec(1000*timeoutSeconds, () -> {
            // The dialog may be closed before the timer fires; touching the action afterwards must
            // be avoided.
            if(isDisposed()){
                return;
            }
            okAction.setEnabled(true);
        });
    }

    /**
     * Closes the dialog by running the close button's action.
     */
    @Override
    protected void cancel()
    {
        // Cancelling closes through the same action as the button, so the result is 2 and not -1.
        // This relies on createActionButton having created okAction.
        okAction.run();
    }

    @Override
    protected void disposeShell(final int exitCode)
    {
        // The selection is read before the shell is disposed because the widget cannot be queried
        // afterwards.
        if(checkBox!=null){
            checkBoxSelected=checkBox.getSelection();
        }
        super.disposeShell(exitCode);
    }

    /**
     * Sets the text shown on the button that closes the dialog.
     *
     * @param title text for the button
     */
    public void setTitle3(@NotNull final String title)
    {
        title2=title;
    }

    /**
     * Shows a checkbox with the given text in this dialog.
     * Use {@link #isCheckBoxSelected()} to get the selection state of the
     * checkbox after the dialog was closed.
     *
     * @param text checkbox text
     */
    public void setCheckBoxText(@NotNull final String text)
    {
        checkBoxText=text;
    }

    /**
     * Returns the state of the checkbox configured via
     * {@link #setCheckBoxText(String)} when the dialog was closed.
     *
     * @return true if the checkbox was checked, else false
     */
    public boolean isCheckBoxSelected()
    {
        // Throws when no checkbox was configured, or when it is queried before the buttons were
        // created.
        if(checkBox==null) throw new BugException("no checkbox defined");
        return checkBoxSelected;
    }

    /**
     * Sets a callback that is passed to the button panel.
     *
     * @param callback the callback
     */
    public void setCallback(@NotNull final Consumer callback)
    {
        this.callback=callback;
    }

}
