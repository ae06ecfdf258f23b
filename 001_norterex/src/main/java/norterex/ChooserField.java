package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path editor (a text or combo) together with a "..." button that opens a chooser; the chosen
 * path replaces the edited one. Paths are shown and read through a path formatter, so "~" stands
 * for the home directory where that is configured.
 */
public abstract class ChooserField extends Editor
{
    private final ValueEditor editor;
    private final ShellScope scope;
    private final boolean absolute;
    private SettingsOwner pathConverter;
    private final Button button;

    /**
     * Opens the chooser; the callback receives the chosen path.
     *
     * @param absolute the edited path, null when no usable path is entered
     */
    protected abstract void choose(@Nullable Path absolute, @NotNull ShellScope scope, @NotNull Consumer callback);

    /**
     * @param absolute whether only absolute paths count as entered paths
     */
    protected ChooserField(@NotNull ValueEditor editor, @NotNull String buttonToolTip, @NotNull ShellScope scope, boolean absolute,
                           @NotNull Composite parent)
    {
        this.editor = editor;
        this.scope = scope;
        this.absolute = absolute;
        // Starts with the default formatter; setFormatter may replace it, which is why the field
        // is not final.
        this.pathConverter = PathFormatter.create();

        final Action chooseAction = new Action("...") {
            @Override
            protected void execute()
            {
                // The path is read when the button is pressed, so the chooser starts from the
                // current entry; the cast expects a Path in the callback.
                choose(getPath(), ChooserField.this.scope, path -> setPath((Path) path));
            }
        };
        chooseAction.setToolTipText(buttonToolTip);
        button = ButtonFactory.create(chooseAction, parent);

        // Edits of the path are reported as changes of this field.
        editor.addListener3(changed -> fireChanged());
    }

    @NotNull
    public final ValueEditor getEditor()
    {
        return editor;
    }

    @NotNull
    public final Button getButton()
    {
        return button;
    }

    /**
     * Converts between the shown text and paths.
     */
    @NotNull
    public final SettingsOwner getSettingsOwner()
    {
        return pathConverter;
    }

    /**
     * The entered path, or null when none or no usable one is entered.
     */
    @Nullable
    public final Path getPath()
    {
        final String text = editor.getValue();
        // A null value means nothing is entered.
        if (text == null) {
            return null;
        }
        final Path path = pathConverter.toPath(text);
        // Relative paths are dropped only when the field requires absolute ones; with absolute
        // set, "docs" gives null while "/home/docs" is returned.
        if (path == null || (absolute && !path.isAbsolute())) {
            return null;
        }
        return path;
    }

    public final void setPath(@Nullable Path path)
    {
        // Null clears the editor; a path goes through the formatter and may be shown with "~".
        editor.setValue(path != null ? pathConverter.toDisplayString(path) : null);
    }

    @Nullable
    public final String getText()
    {
        return editor.getText();
    }

    public final void setText(@Nullable String text)
    {
        editor.setText(text);
    }

    public final boolean isEmpty()
    {
        return editor.isEmpty();
    }

    @Override
    @Nullable
    public Control getHeaderControl()
    {
        return editor.getHeaderControl();
    }

    @Override
    @NotNull
    public Control getControl()
    {
        return editor.getControl();
    }

    @Override
    protected void onEnabledChanged()
    {
        // Editor and button are enabled together, so the chooser cannot change a disabled field.
        editor.setEnabled2(isEnabled());
        button.setEnabled(isEnabled());
    }

    @Override
    public void setVisible2(boolean value)
    {
        // Editor and button are shown or hidden together.
        editor.setVisible2(value);
        button.setVisible(value);
    }

    /**
     * Like getPath(), but with checkAbsolute false a relative path is returned too.
     */
    @Nullable
    public final Path getPath(boolean checkAbsolute)
    {
        final String text = editor.getValue();
        if (text == null) {
            return null;
        }
        final Path path = pathConverter.toPath(text);
        // A relative path is rejected only when both checkAbsolute and absolute are set;
        // getPath(true) behaves like getPath().
        if (path == null || (checkAbsolute && absolute && !path.isAbsolute())) {
            return null;
        }
        return path;
    }

    /**
     * A field not in use is disabled, so that its dialog does not check it either.
     */
    public final void setEditable(boolean editable)
    {
        setEnabled2(editable);
    }

    public final void setFormatter(@NotNull SettingsOwner formatter)
    {
        pathConverter = formatter;
    }

    public final void selectAll()
    {
        // Only text fields support selecting; other editors are left unchanged.
        if (editor instanceof TextFieldBase) {
            ((TextFieldBase)editor).selectAll();
        }
    }

    @Override
    protected boolean handleFocus()
    {
        editor.focus();
        // Focus is always reported as handled once the editor is asked to take it.
        return true;
    }

    @Override
    public void attachTo(@NotNull MnemonicAssigner assigner)
    {
        editor.attachTo(assigner);
        // Both the editor and the button take part in mnemonic assignment.
        assigner.addButton(button);
    }

    // ---------------------------------------------------------------------------------------------
    // The names under which the dialogs reach the members above

    @Nullable
    public final Path getSelectedPath()
    {
        return getPath();
    }

    @NotNull
    public final ValueEditor getTextField()
    {
        return getEditor();
    }

    public final void setInitialPath(@Nullable Path path)
    {
        setPath(path);
    }

    public final void activate()
    {
        focus();
    }
}
