package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Host for a text editor with file path support and button to open a chooser
 * for a directory. Supports plain {@link Text} or {@link Combo} (editable)
 * widgets as input.
 */
public final class DirectoryChooserField extends ChooserField
{
    /**
     * The default proposal provider is created with true as its second argument; the raw Function
     * must return a PathProposalProvider, since the create methods cast its result.
     */
    private static final Function defaultFactory=(Function<SettingsOwner, PathProposalProvider>)owner -> new PathProposalProvider(owner, true);

    private final String chooserKey;

    /**
     * Creates an editable text input where the user either enters a directory
     * path manually or opens a directory chooser.
     *
     * @param title            caption title
     * @param isAbsolute       passed on to the base class
     * @param defaultDirectory passed on to the directory chooser
     * @param scope            scope
     * @param parent           control in which to place the components
     * @return the created instance
     */
    public static DirectoryChooserField createText(
      @NotNull final String title, final boolean isAbsolute, @NotNull final String defaultDirectory,
      @NotNull final ShellScope scope, @NotNull final Composite parent)
    {
        return createText(title, isAbsolute, defaultDirectory, scope, defaultFactory, parent);
    }

    /**
     * Creates an editable text input where the user either enters a directory
     * path manually or opens a directory chooser.
     *
     * @param title            caption title
     * @param isAbsolute       passed on to the base class
     * @param defaultDirectory passed on to the directory chooser
     * @param scope            scope
     * @param proposalProvider creator function of proposal provider for text
     * @param parent           control in which to place the components
     * @return the created instance
     */
    public static DirectoryChooserField createText(
            @NotNull final String title, final boolean isAbsolute, @NotNull final String defaultDirectory,
            @NotNull final ShellScope scope, @NotNull final Function proposalProvider, @NotNull final Composite parent)
    {
        // The proposal provider is created after the chooser exists because it needs the chooser's
        // settings owner.
        final TextField edit=TextField.create(title, parent);
        edit.setWidthChars(30);
        final Text text=edit.getTextControl();
        // Lets a directory be dropped onto the text field.
        PathDropTarget.installDirDrop(text);

        final DirectoryChooserField chooser=new DirectoryChooserField(edit, isAbsolute, defaultDirectory, scope, parent);
        ((PathProposalProvider)proposalProvider.apply(chooser.getSettingsOwner())).attachToText(text);

        return chooser;
    }

    /**
     * Creates an editable combo input where the user either enters a directory
     * path manually or opens a directory chooser.
     *
     * @param title            caption title
     * @param isAbsolute       passed on to the base class
     * @param defaultDirectory passed on to the directory chooser
     * @param scope            scope
     * @param parent           control in which to place the components
     * @return the created instance
     */
    public static DirectoryChooserField createCombo(
      @NotNull final String title, final boolean isAbsolute, @NotNull final String defaultDirectory,
      @NotNull final ShellScope scope, @NotNull final Composite parent)
    {
        return createCombo(title, isAbsolute, defaultDirectory, scope, defaultFactory, parent);
    }

    /**
     * Creates an editable combo input where the user either enters a directory
     * path manually or opens a directory chooser.
     *
     * @param title            caption title
     * @param isAbsolute       passed on to the base class
     * @param defaultDirectory passed on to the directory chooser
     * @param scope            scope
     * @param proposalProvider creator function of proposal provider for combo
     * @param parent           control in which to place the components
     * @return the created instance
     */
    public static DirectoryChooserField createCombo(
            @NotNull final String title, final boolean isAbsolute, @NotNull final String defaultDirectory,
            @NotNull final ShellScope scope, @NotNull final Function proposalProvider, @NotNull final Composite parent)
    {
        final EditableComboField edit=new EditableComboField(title, parent);
        // Shows up to 30 entries in the drop-down list.
        edit.setVisibleItemCount(30);
        final Combo combo=edit.getCombo();
        // Lets a directory be dropped onto the combo.
        PathDropTarget.installComboDrop(combo);

        final DirectoryChooserField chooser=new DirectoryChooserField(edit, isAbsolute, defaultDirectory, scope, parent);
        ((PathProposalProvider)proposalProvider.apply(chooser.getSettingsOwner())).attachToCombo(combo);

        return chooser;
    }

    private DirectoryChooserField(
      @NotNull final ValueEditor editor, final boolean isAbsolute, @NotNull final String defaultDirectory,
      @NotNull final ShellScope scope, @NotNull final Composite parent)
    {
        super(editor, "Open directory chooser.", scope, isAbsolute, parent);

        // The default directory string is kept and passed unchanged to DirectoryChooser on every
        // choose call.
        this.chooserKey=defaultDirectory;
    }

    /**
     * Shows a chooser to select a directory.
     *
     * @param absolute a typed absolute path for a previous selection
     * @param scope    scope
     * @param callback receiver
     */
    @Override
    protected void choose(@Nullable final Path absolute, @NotNull final ShellScope scope, @NotNull final Consumer callback)
    {
        // Absolute may be null when no usable path was typed; the callback receives the chosen
        // directory.
        DirectoryChooser.show(absolute, chooserKey, scope, callback);
    }
}
