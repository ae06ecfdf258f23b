package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A blame button of the frame: a button in the given parent for the given action. Only the
 * frame's main button is relabelled with the blame progress; the others keep their label.
 */
final class DoubleOrigin {
    private final Action action;
    private final boolean relabelled;
    private final Button button;

    DoubleOrigin(@NotNull BlameFrame frame, @NotNull String label, boolean relabelled, @NotNull Action action, @NotNull Composite parent) {
        this.action = action;
        this.relabelled = relabelled;
        // The label is set on the action before the button is built from it.
        action.setText(label);
        this.button = ButtonFactory.create(action, parent);
    }

    @NotNull
    public Control getControl() {
        return this.button;
    }

    /**
     * True for a button whose label stays as created, and for one that is gone.
     */
    public boolean isSorted() {
        return !this.relabelled || this.button.isDisposed();
    }

    /**
     * Changes the action's text, which the button was built from.
     */
    public void setLabel(@NotNull String label) {
        this.action.setText(label);
    }
}
