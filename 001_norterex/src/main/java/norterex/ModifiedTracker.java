package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One file of a SaveChangesDialog: a check box that is checked while the file's changes are to be
 * saved. A locked entry cannot be changed by the user.
 */
public final class ModifiedTracker
{
    @NotNull
    private final String title;
    private final boolean modified;
    private final boolean locked;
    @Nullable
    private final String path;
    @Nullable
    private CheckBoxField field;

    ModifiedTracker(@NotNull String title, boolean modified, boolean locked, @Nullable String path)
    {
        this.title = title;
        this.modified = modified;
        this.locked = locked;
        this.path = path;
    }

    /**
     * Creates the check box; the dialog is told of every change of it. The path, if any, shows as
     * tooltip.
     */
    @NotNull
    CheckBoxField createField(@NotNull SaveChangesDialog dialog, @NotNull Composite panel)
    {
        field = new CheckBoxField(title, panel);
        field.setChecked(modified);
        field.setEnabled2(!locked);
        if (path != null) {
            field.getControl().setToolTipText(path);
        }
        field.addListener3(dialog);
        return field;
    }

    /**
     * Whether the changes are to be saved: the check box state once it exists, the initial state
     * before.
     */
    public boolean isModified()
    {
        return field != null ? field.isChecked() : modified;
    }

    @NotNull
    public String getTitle()
    {
        return title;
    }

    @Nullable
    public String getPath()
    {
        return path;
    }
}
