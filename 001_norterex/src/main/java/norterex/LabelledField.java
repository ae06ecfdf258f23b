package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An implementation of a labelled field.
 *
 */
public abstract class LabelledField extends Editor {
    protected final Label label;
    private String labelText;

    protected LabelledField(@Nullable String labelText, Composite labelParent) {
        // Must be constructed on the SWT thread, as the label widget is created here.
        DisplayManager.checkSwtThread();
        this.labelText = labelText;
        // With a null label text no label is created, and label stays null for the field's
        // lifetime.
        this.label = (labelText != null ? LabelFactory.createEditorLabel(labelText, this, labelParent, showsLabel()) : null);
    }

    @Override
    @NotNull
    public final Control getHeaderControl() {
        // Returns null when no label text was given, despite the annotation.
        return label;
    }

    @Override
    public void setVisible2(boolean visible) {
        if (label != null)
            label.setVisible(visible);
        getControl().setVisible(visible);
    }

    @Override
    protected void onEnabledChanged() {
        boolean e = isEnabled();
        getControl().setEnabled(e);
        if (label != null)
            label.setEnabled(e);
    }

    public void layoutIn(@NotNull MnemonicAssigner assigner) {
        // Passes the label even when it is null.
        assigner.addLabel(this.label);
    }

    protected boolean showsLabel() {
        return true;
    }

    /**
     * Whether the control fills its cell in a grid along GridBuilder's second alignment, which
     * Sizes.alignedBounds applies horizontally: fields span their column.
     */
    public boolean fillsVertically() {
        return true;
    }

    public final String getLabelText() {
        return labelText;
    }

    /**
     * The label text, null if the field has no label.
     */
    public final String getLabel() {
        return labelText;
    }
}
