/*
 * Base for editors: it keeps an enabled flag, shows or hides the header and main control together,
 * and passes change notifications on to registered EditorListeners. fireChanged does not call
 * listeners itself. It calls tryRelease on the EditorChangeNotifier created in the constructor,
 * and that notifier's release action walks the listeners field. Many public methods only forward
 * to setEnabled2, setVisible2, focus, addListener3 or attachTo, so changing one of those five
 * changes every method that forwards to it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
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
        // SWT setData with a key replaces any earlier value stored under this key on the control.
        control.setData("miratra.editor", editor);
    }

    /**
     * Created once per editor; fireChanged releases through it and subclasses reach it through
     * getLockCounter.
     */
    private final LockCounter changeNotifier;
    private boolean enabled=true;
    /**
     * Package-visible so EditorChangeNotifier can iterate it; stays null until the first listener
     * is added.
     */
    Collection listeners;

    protected Editor()
    {
        // The notifier keeps this editor so it can pass it to each listener on release.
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

    /**
     * Called by setEnabled2 only after the flag really changed, so isEnabled already returns the
     * new value here.
     */
    protected abstract void onEnabledChanged();

    public final boolean isEnabled()
    {
        return enabled;
    }

    protected LockCounter getLockCounter()
    {
        return changeNotifier;
    }

    /**
     * Hook; does nothing by default.
     */
    public void onInit()
    {
    }

    /**
     * Always false at this level; a subclass must override it to report a modification.
     */
    public boolean isModified()
    {
        return false;
    }

    /**
     * getVisible reads only the control's own flag, while isVisible2 uses isVisible, which is also
     * false when an ancestor is hidden.
     */
    public boolean isControlVisible()
    {
        return getControl().getVisible();
    }

    public boolean isVisible2()
    {
        return getControl().isVisible();
    }

    public void setVisible2(final boolean value)
    {
        // The header is optional; with none, only the main control is toggled.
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
        // Repeated values are dropped, e.g. setEnabled2(true) on a new editor changes nothing and
        // does not call onEnabledChanged.
        if(enabled==value) return;

        enabled=value;
        onEnabledChanged();
    }

    public void focus()
    {
        // When a subclass returns true here, it has handled focus itself and the generic restore
        // is skipped.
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
        // Listeners are reached through the notifier's release action, so whether and when they
        // are called follows the LockCounter.
        changeNotifier.tryRelease();
    }

    public final void addListener3(final EditorListener listener)
    {
        // A null listener is ignored without error.
        if(listener==null) return;
        if(listeners==null){
            listeners=new ArrayList<>();
        }else{
            // Adding the same listener twice fails this assertion; the first add skips the check
            // because the list is new.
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
        // The listener gets one immediate call after being added, so it can match the current
        // state without waiting for a change.
        listener.editorChanged(this);
    }

    // ---------------------------------------------------------------------------------------------
    // The names under which the dialogs reach the members above

    public void setEnabled(final boolean value)
    {
        // Each method from here on only forwards. setEnabled, setVisible and addTo are not final,
        // so a subclass may override them apart from their targets.
        setEnabled2(value);
    }

    public void setVisible(final boolean value)
    {
        setVisible2(value);
    }

    public final void setFocus()
    {
        focus();
    }

    public final void addListener(@NotNull final EditorListener listener)
    {
        addListener3(listener);
    }

    public final void addChangeListener(@NotNull final EditorListener listener)
    {
        addListener3(listener);
    }

    public final void addModifyListener(@NotNull final EditorListener listener)
    {
        addListener3(listener);
    }

    public final void addSelectionListener(@NotNull final EditorListener listener)
    {
        addListener3(listener);
    }

    public final void addEditorListener(@NotNull final EditorListener listener)
    {
        addListener3(listener);
    }

    public final void setChangeHandler(@NotNull final EditorListener listener)
    {
        addListener3(listener);
    }

    public final void bind(@NotNull final EditorListener listener)
    {
        addListener3(listener);
    }

    /**
     * Registers the label and the button of this editor, whichever it has, for mnemonics.
     */
    public void attachTo(@NotNull final MnemonicAssigner assigner)
    {
        final Control header=getHeaderControl();
        // Only a Label header and a Button control are registered; other control types are
        // skipped.
        if(header instanceof Label){
            assigner.addLabel((Label)header);
        }
        final Control control=getControl();
        if(control instanceof Button){
            assigner.addButton((Button)control);
        }
    }

    public final void registerMnemonics(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void bindTracker(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void requestFocus()
    {
        focus();
    }

    public void addTo(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    /**
     * This overload shares its name with the listener method but takes a MnemonicAssigner, as do
     * addListener, addChangeListener and bind below. The argument type selects the overload, so a
     * bare null argument will not compile.
     */
    public final void addListener3(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void addListener(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void addChangeListener(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void bind(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void assignMnemonics(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void assignMnemonic(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void addMnemonics(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void setMnemonics(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void setMnemonicAssigner(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void registerMnemonic(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void applyMnemonics(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void setupEditor(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void register(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void track(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void setUiTracker(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void setTracker(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }

    public final void setHandler(@NotNull final MnemonicAssigner assigner)
    {
        attachTo(assigner);
    }
}
