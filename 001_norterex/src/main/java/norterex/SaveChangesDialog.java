/*
 * Dialog that lists files as check boxes and offers Save, an optional Discard Changes button and
 * Cancel. Subclasses add entries through addEntry before the content is built. createMainControl
 * then creates one check box row per entry, in the order the entries were added. Save is enabled
 * only while at least one entry reports modified; this is rechecked when the dialog is built and
 * on every editorChanged. Pressing Save calls prepareAndShow before the dialog closes.
 */
package norterex;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public abstract class SaveChangesDialog
    extends StandardDialog
    implements EditorListener
{
    private final boolean allowDiscard;

    /**
     * Entries in the order they were added; read when the main control is built and whenever the
     * save state is updated.
     */
    private final List entries = new LinkedList();

    private final Action saveAction;

    protected SaveChangesDialog(@NotNull String title, boolean allowDiscard,
                                @NotNull ShellScope scope)
    {
        super(SWT.DIALOG_TRIM, title, "Save file changes",
            "Decide which file content to save.",
            CompareImages.getSaveImage(), scope);

        this.allowDiscard = allowDiscard;

        setTitle("Save Changes");

        // The action is created once; populate puts it on the Save button and updateSaveState
        // toggles this same object.
        this.saveAction = new SaveAction(this, "Save", 2);
    }

    protected abstract void prepareAndShow();

    @Override public final void editorChanged(@NotNull Editor e)
    {
        updateSaveState();
    }

    @NotNull @Override protected final Control createMainControl(
        @NotNull Composite parent)
    {
        final Composite panel = WidgetFactory.createPanel(parent);

        final GridBuilder builder = GridBuilder.forComposite(panel);
        builder.applyDefaults();

        boolean rowWasAdded = false;
        // Each entry gets its own check box attached to uiTracker, and a new grid row is opened
        // before every entry except the first.
        for (Iterator i = this.entries.iterator(); i.hasNext(); ) {
            final ModifiedTracker entry = (ModifiedTracker)i.next();

            final CheckBoxField field = entry.createField(this, panel);
            field.attachTo(this.uiTracker);

            if (rowWasAdded) {
                builder.newRow();
            }

            builder.place(field, builder.nextRow(), 0);
            rowWasAdded = true;
        }

        return panel;
    }

    @Override
    protected void buildContent(@NotNull Shell shell)
    {
        super.buildContent(shell);

        // Runs after the base content is built, so the save action matches the entries from the
        // start.
        updateSaveState();
    }

    @Override
    protected final void populate(@NotNull ButtonPanel panel)
    {
        final Button saveButton
            = panel.addButton(this.saveAction, ButtonKind.AFFIRMATION);

        final Button discardButton = this.allowDiscard
            ? panel.addButton(new CloseAction2(this, "Discard Changes", 2),
                    ButtonKind.AFFIRMATION_DANGEROUS)
            : null;

        // Cancel closes with return code -1.
        panel.addButton(new CloseAction2(this,
                UiStrings.cancelLabel(), -1),
                ButtonKind.CANCEL);

        // uiTracker receives the Save and Discard buttons only when discard is offered.
        if (discardButton != null) {
            this.uiTracker.addButton(saveButton);
            this.uiTracker.addButton(discardButton);
        }

        // Save is the default button, so pressing Enter triggers it.
        setDefaultButton(saveButton);
    }

    /**
     * Call this before the main control is created, since createMainControl reads the list only
     * once.
     */
    protected final ModifiedTracker addEntry(
        String title, boolean modified, boolean locked, String path)
    {
        final ModifiedTracker entry
            = new ModifiedTracker(title, modified, locked, path);

        this.entries.add(entry);

        return entry;
    }

    private void updateSaveState()
    {
        // Save is enabled as soon as one entry reports isModified; with no entries, or none
        // modified, it is disabled.
        boolean anySelected = false;

        for (Iterator i = this.entries.iterator(); i.hasNext(); ) {
            final ModifiedTracker entry = (ModifiedTracker)i.next();

            if (entry.isModified()) {
                anySelected = true;
                break;
            }
        }

        this.saveAction.setEnabled(anySelected);
    }

    private static String describeFile(String repositoryName,
                                       String filePath)
    {
        final StringBuilder builder = new StringBuilder();
        builder.append(repositoryName);
        builder.append(" file");

        if (!StringUtils.isNullOrEmpty(filePath)) {
            builder.append(" (");
            builder.append(filePath);
            builder.append(")");
        }

        return builder.toString();
    }
}
