package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Simplest button action that only calls a function.
 */
public abstract class ButtonAction
{
    private final Action item;
    private Button button;

    public ButtonAction(@NotNull final Image icon, @NotNull final String name)
    {
        // The adapter routes the action's trigger back to onAction of this item.
        this.item=new ActionItemAdapter(this);
        item.setImage(icon);
        item.setText(name);
    }

    /**
     * Creates a button for the action.
     */
    @NotNull
    public Button createButton(@NotNull final Composite parent)
    {
        // Each call creates a new button; only the last one is remembered by getButton.
        button=ButtonFactory.create(item, parent);
        return button;
    }

    public final void setEnabled(final boolean value)
    {
        item.setEnabled(value);
    }

    @NotNull
    public final Button getButton()
    {
        // Null until createButton has been called.
        return button;
    }

    /**
     * Method called when action is triggered (e.g., called by the associated button).
     */
    protected abstract void onAction();
}
