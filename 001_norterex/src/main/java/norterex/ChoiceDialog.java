package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog with one button for each string specified as option via
 * {@link #create(String, String, String, String, List, int, ShellScope)}.
 * Furthermore, a cancel button is offered.
 */
public final class ChoiceDialog extends MessageDialog
{
    /**
     * Raw list, cast to List<String> when the buttons are built, so it must hold only strings.
     */
    private final List options;
    private final String cancelText;
    private final int defaultIndex;


    /**
     * Creates a question dialog with one button for each option and a
     * cancel button.
     *
     * @param title           optional window title
     * @param warningSubTitle sub title
     * @param caption         message
     * @param smallNote       small caption below the dialog's caption
     * @param options         names of the buttons for the various options
     * @param defaultIndex    the index of the default option, -1 for the cancel button
     * @param shell           scope
     * @return dialog to show
     */
    @NotNull
    public static BaseDialog create(
      @Nullable final String title, final String warningSubTitle, final String caption, final String smallNote,
      final List options, final int defaultIndex, @NotNull final ShellScope shell)
    {
        // Defaults the icon to the question type.
        return create(questionType, title, warningSubTitle, caption, smallNote, options, defaultIndex, shell);
    }

    /**
     * Creates a dialog with one button for each option and a
     * cancel button.
     *
     * @param type            icon to show
     * @param title           optional window title
     * @param warningSubTitle sub title
     * @param caption         message
     * @param smallNote       small caption below the dialog's caption
     * @param options         names of the buttons for the various options
     * @param defaultIndex    the index of the default option, -1 for the cancel button
     * @param shell           scope
     * @return dialog to show
     */
    @NotNull
    public static BaseDialog create(
      @NotNull final MessageIcon type, @Nullable final String title, final String warningSubTitle, final String caption, final String smallNote,
      final List options, final int defaultIndex, @NotNull final ShellScope shell)
    {
        // The cancel label always comes from UiStrings; callers cannot choose it.
        return new ChoiceDialog(type, title, warningSubTitle, caption, smallNote, options, UiStrings.cancelLabel(), defaultIndex, shell);
    }

    private ChoiceDialog(
      final MessageIcon type, @Nullable final String title, final String warningSubTitle, final String caption, final String smallNote,
      final List options, final String cancelText, final int defaultIndex, @NotNull final ShellScope shell)
    {
        super(type, title, warningSubTitle, caption, smallNote, shell);

        this.options=options;
        this.cancelText=cancelText;
        this.defaultIndex=defaultIndex;
    }

    /**
     * Creates the buttons and distributes them into the button panel.
     * Each option button returns its index, the cancel button returns -1.
     *
     * @param panel    panel where to insert the button(s)
     * @param assigner assigner for input of mnemonics
     * @return the button to be set as the default button
     */
    @Override
    protected Button createActionButton(@NotNull final ButtonPanel panel, @NotNull final MnemonicAssigner assigner)
    {
        Button defaultButton = null;
        int index=0;
        // Options are numbered from 0 in list order, so the index each button returns matches the
        // option's position; for options ["A","B"] the buttons return 0 and 1.
        for(final String s : (List<String>)options){
            final Button b = createNamedButton(s, index, ButtonKind.AFFIRMATION, panel, assigner);
            // The post-increment compares the index of the button just created before advancing,
            // so defaultIndex 1 picks the second option. An index outside the list and not -1
            // leaves no default button.
            if(index++==defaultIndex){
                defaultButton=b;
            }
        }

        // The cancel button is added after all options and gets no mnemonic assigner; it returns
        // -1, the same value that selects it as default.
        final Button b = createNamedButton(cancelText, -1, ButtonKind.CANCEL, panel, null);
        if(defaultIndex==-1){
            defaultButton=b;
        }

        // May be null when defaultIndex matches no button.
        return defaultButton;
    }
}
