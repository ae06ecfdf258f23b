package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common base for all editors.
 * <p>
 * This class handles <i>enabled</i> state that may be queried using {@link #isEnabled()}.
 */
public abstract class Editor
{
    /**
     * Stores the editor as data of the control.
     */
    protected static void bind(@NotNull final Editor editor, @NotNull final Control control)
    {
        // Lets code holding only the control find its editor through this data key.
        control.setData("miratra.editor", editor);
    }

    private final LockCounter changeNotifier;
    private boolean enabled=true;
    /**
     * Package-visible so EditorChangeNotifier can iterate it; null until the first listener is
     * added.
     */
    Collection listeners;

    protected Editor()
    {
        // Change notification goes through a lock counter, so fireChanged only reaches listeners
        // when no lock is held.
        changeNotifier=new EditorChangeNotifier(this);
    }

    /**
     * Returns the header control of the editor, if any.
     *
     * @return the header of this editor or null
     */
    @Nullable
    public abstract Control getHeaderControl();

    /**
     * Returns the control of the editor.
     *
     * @return the control of this editor
     */
    @NotNull
    public abstract Control getControl();

    protected abstract void onEnabledChanged();

    public final boolean isEnabled()
    {
        return enabled;
    }

    protected LockCounter getChangeNotifier()
    {
        return changeNotifier;
    }

    /**
     * Hook; does nothing by default.
     */
    public void onInit()
    {
    }

    public boolean isModified()
    {
        return false;
    }

    public boolean isControlVisible()
    {
        return getControl().getVisible();
    }

    /**
     * Unlike isControlVisible, this also accounts for the visibility of the parents.
     */
    public boolean isVisible2()
    {
        return getControl().isVisible();
    }

    public void setVisible2(final boolean value)
    {
        final Control headerControl=getHeaderControl();
        if(headerControl!=null){
            headerControl.setVisible(value);
        }

        getControl().setVisible(value);
    }

    /**
     * Sets the enabled state and calls {@link #onEnabledChanged()} if it changed.
     */
    public void setEnabled2(final boolean value)
    {
        // Repeated calls with the same value do not trigger onEnabledChanged.
        if(enabled==value) return;

        enabled=value;
        onEnabledChanged();
    }

    public void focus()
    {
        // Falls back to restoring focus on the main control only when a subclass did not handle
        // it.
        if(handleFocus()) return;
        WidgetUtils.restoreFocus(getControl());
    }

    /**
     * Hook for special focus handling.
     *
     * @return true if the focus has been handled by this editor
     */
    protected boolean handleFocus()
    {
        getControl();
        return false;
    }

    protected void fireChanged()
    {
        changeNotifier.tryRelease();
    }

    public final void addListener3(final EditorListener listener)
    {
        // Null listeners are ignored.
        if(listener==null) return;
        if(listeners==null){
            listeners=new ArrayList<>();
        }else{
            // Adding the same listener twice is treated as a bug.
            Assertions.assertTrue(!listeners.contains(listener));
        }

        listeners.add(listener);
    }

    /**
     * Adds the listener and notifies it once.
     *
     * @param listener to add
     */
    public final void addListenerAndNotify(@NotNull final EditorListener listener)
    {
        addListener3(listener);
        // The listener is notified immediately, so it can sync with the current state without
        // waiting for a change.
        listener.editorChanged(this);
    }
}
