/*
 * Adapts the commit message editor to the labelled-field framework. The field's control is the
 * model's editor, and enabling the field toggles both the label and the editor. Losing focus fires
 * the field's change notification. isModified always returns true, so checks treat the field as
 * modified from the start.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitMessageField
extends LabelledField {
    private final CommitMessageModel panelModel;

    public CommitMessageField(@Nullable String title, @NotNull CommitMessageModel commitMessageModel, @NotNull Composite composite) {
        super(title, composite);
        this.panelModel = commitMessageModel;
        this.panelModel.onFocusLost(() -> this.fireChanged());
    }

    @Override
    @NotNull
    public Control getControl() {
        Control control = this.panelModel.getControl();
        return control;
    }

    @Override
    public boolean isModified() {
        return true;
    }

    @Override
    protected void onEnabledChanged() {
        boolean enabled = this.isEnabled();
        if (this.label != null) {
            this.label.setEnabled(enabled);
        }
        this.panelModel.setEnabledState(enabled);
    }
}
