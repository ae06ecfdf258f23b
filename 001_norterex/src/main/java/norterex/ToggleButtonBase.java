/*
 * Wraps a check box and calls the subclass's onToggled with the current selection whenever it
 * changes, whether by the user or through setSelected. User clicks are reported later through
 * DisplayManager.asyncExec, while setSelected reports at once and only when the value actually
 * changes.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public abstract class ToggleButtonBase {
    private final Button button;

    protected abstract void onToggled(boolean selected);

    protected ToggleButtonBase(@NotNull String text, @NotNull Composite container) {
        if (text == null) {
            $$$reportNull$$$0(0);
        }

        if (container == null) {
            $$$reportNull$$$0(1);
        }

        this.button = WidgetFactory.createCheckBox(text, container);
        // The notification is queued rather than run inside the event handler; the button is
        // passed along with the runnable.
        this.button.addListener(13, (event) -> {
            DisplayManager.asyncExec(() -> {
                this.notifyChanged();
            }, this.button);
        });
    }

    public Control getControl() {
        return this.button;
    }

    public void addTo(MnemonicAssigner mnemonicAssigner) {
        mnemonicAssigner.addButton(this.button);
    }

    public boolean isSelected() {
        return this.button.getSelection();
    }

    public void setSelected(boolean selected) {
        // Setting the current value again does nothing, so onToggled is not called twice for the
        // same state.
        if (this.isSelected() != selected) {
            this.button.setSelection(selected);
            this.notifyChanged();
        }
    }

    private void notifyChanged() {
        // The selection is read at call time, so on the deferred path the value is the one current
        // when the runnable runs.
        this.onToggled(this.isSelected());
    }

    private static void $$$reportNull$$$0(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 1:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
                break;
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
