/*
 * Wraps an SWT combo with an optional label, fills it from a string list and fires a change on
 * user selection or on selectIndex and setText calls. The combo is created inside the parent
 * returned by the ContentWrapper, and the combo is wrapped again to get the control that
 * getControl returns. Enablement joins the inherited enabled state with a local flag, so the combo
 * is usable only when both are true.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A combo input control.
 *
 */
public class ComboField extends LabelledField {
    private final boolean translateItems;
    private final Control control;
    private final Combo combo;
    /**
     * Local enable flag, joined by AND with isEnabled() in onEnabledChanged; it never affects the
     * label.
     */
    private boolean enabled2 = true;

    public ComboField(@Nullable String labelText, @NotNull Composite labelParent) {
        this(labelText, labelParent, false);
    }

    public ComboField(@Nullable String labelText, @NotNull Composite labelParent, boolean translateItems) {
        this(labelText, labelParent, TooltipPanel.PASSTHROUGH, translateItems);
    }

    public ComboField(@Nullable String labelText, @NotNull Composite labelParent, @NotNull ContentWrapper widget, boolean translateItems) {
        super(labelText, labelParent);
        // The combo is created in the wrapped parent, and the combo itself is wrapped separately
        // below to get the control returned by getControl.
        this.combo = WidgetFactory.createCombo(widget.wrap(labelParent));
        this.translateItems = translateItems;
        bind(this, combo);
        this.control = widget.wrap((Control) combo);
        combo.addListener(SWT.Selection, event -> fireChanged());
    }

    @Override
    @NotNull
    public Control getControl() {
        return control;
    }

    @Override
    public boolean isModified() {
        return true;
    }

    @Override
    protected void onEnabledChanged() {
        boolean enable2 = isEnabled();
        // Example: if the field is enabled but setEnabled(false) was called earlier, this is true
        // && false, so the combo stays disabled while the label is enabled.
        combo.setEnabled(enable2 && enabled2);
        if (label != null)
            label.setEnabled(enable2);
    }

    public int getItemCount() {
        return combo.getItemCount();
    }

    public void setItems(List items) {
        getLockCounter().lock();
        try {
            if (items == null)
                items = Collections.emptyList();
            String[] l = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                // Items must be Strings; any other element makes this cast throw
                // ClassCastException.
                String item = (String)items.get(i);
                // With translation on, each item is looked up for the combobox kind in the combo's
                // parent.
                l[i] = (translateItems ? Localization.translateRequired(item, ComponentKind.combobox, combo.getParent()) : item);
            }
            combo.setItems(l);
            // The first item is selected whenever the list is non-empty; no change event is fired
            // here, unlike selectIndex.
            if (l.length > 0)
                combo.select(0);
        }
        finally {
            getLockCounter().tryUnlock();
        }
    }
    public int getSelectedIndex() {
        return combo.getSelectionIndex();
    }

    public void selectIndex(int index) {
        combo.select(index);
        fireChanged();
    }

    @Nullable
    public String getText() {
        return StringUtils.emptyToNull(combo.getText());
    }

    public void setText(String text) {
        combo.setText(text);
        fireChanged();
    }

    @NotNull
    public String getTextOrEmpty() {
        return combo.getText();
    }

    public void setEnabled(boolean enabled) {
        // Repeated calls with the same value return early without touching the widgets.
        if (enabled2 == enabled)
            return;
        enabled2 = enabled;
        onEnabledChanged();
    }

    /** Same as {@link #setEnabled(boolean)}. */
    public void setEnabledFlag(boolean enabled) {
        setEnabled(enabled);
    }

    /** Same as {@link #setEnabled(boolean)}. */
    public void setEnabledState(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * Lays out the combo control again.
     */
    public void relayout() {
        Sizes.reflow(combo);
    }
}
