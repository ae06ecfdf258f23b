/*
 * Edits a string value in an editable SWT combo whose drop-down list can be replaced as a history
 * while keeping the caret. A Modify listener clears any pending selection when the text really
 * changes, and fires a change only after doFinish has set the modified flag. A selection range
 * requested while the combo is unfocused is saved and applied on the next FocusIn. An optional
 * Shift+Del handler removes the highlighted list entry while the drop-down is open.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A writable combo-field bound to a value.
 *
 */
public class EditableComboField extends ValueEditor {
    private final Combo combo;
    /**
     * Set by doFinish and never reset here; until then ComboTextListener only tracks the text and
     * does not call fireChanged.
     */
    boolean modified;
    /**
     * Pending caret range; it is applied on focus gain and cleared by ComboTextListener whenever
     * the text changes.
     */
    Point savedSelection;

    public EditableComboField(@Nullable String labelText, @NotNull Composite labelParent) {
        super(labelText, labelParent);
        this.combo = createCombo(labelParent);
        bind(this, combo);
        setVisibleItemCount(20);
        setCustomText(" \t\r\n");
    }

    @Override
    public final void setValue(@Nullable String text) {
        FocusSelection.setComboText(text, combo);
    }

    @Override
    protected String getRawValue() {
        return combo.getText();
    }

    @NotNull
    public Combo getCombo() {
        return combo;
    }

    @Override
    @NotNull
    public Control getControl() {
        return combo;
    }

    @Override
    protected void doFinish() {
        modified = true;
    }

    @Override
    public boolean isModified() {
        return true;
    }

    @Override
    protected void onEnabledChanged() {
        boolean enable2 = isEnabled();
        if (label != null)
            label.setEnabled(enable2);
        combo.setEnabled(enable2);
    }

    public void selectText(@NotNull String text) {
        String[] items = this.combo.getItems();
        // Only the first exact, case-sensitive match is selected; with items [a, b, a] and text a,
        // index 0 is chosen.
        for (int i = 0, iLast = items.length - 1; i <= iLast; ++i) {
            if (Objects.equals(items[i], text)) {
                this.combo.select(i);
                return;
            }
        }

        // not found, issue a custom set
        this.combo.setText(text);
    }

    public void setVisibleItemCount(int charCount) {
        WidgetUtils.setComboWidthChars(charCount, combo);
    }

    public void setHistory(@NotNull List text, @Nullable String defaultText) {
        getLockCounter().lock();
        try {
            int selectionLength = -1;

            if (defaultText != null) {
                // The caret is kept only when the default equals the current value and nothing is
                // selected, e.g. text abcd with the caret at 4 gives selectionLength 4.
                if (defaultText.length() > 0 && defaultText.equals(getNonNullValue())) {
                    Point selection = this.combo.getSelection();
                    if (selection.x == selection.y) {
                        selectionLength = selection.x; // remember the caret position
                    }
                }
            }
            else if (text.size() > 0) {
                defaultText = (String)text.getFirst(); // initial selection
            }
            else {
                // With no default and an empty history, the current text is kept, and the caret is
                // remembered if there is text or the old list was non-empty.
                defaultText = getNonNullValue();
                if (defaultText.length() > 0 || this.combo.getItemCount() > 0) {
                    Point selection = this.combo.getSelection();
                    if (selection.x == selection.y) {
                        selectionLength = selection.x; // remember the caret position
                    }
                }
            }

            this.combo.setItems((String[])text.toArray(new String[0]));

            if (selectionLength >= 0) {
                // restore the typed text and the caret position
                this.combo.setText(defaultText);
                // Must follow setText: the Modify listener clears savedSelection when the text
                // changes, so setting the range first would lose it.
                setSelectionRange(selectionLength, selectionLength);
            }
            else {
                // Example: history [x, y] with default y selects index 1; a default that is
                // missing from the list is written as custom text through setValue.
                int index = text.indexOf(defaultText);
                if (index >= 0) {
                    this.combo.select(index);
                }
                else {
                    setValue(defaultText);
                }
            }
        }
        finally {
            getLockCounter().tryUnlock();
        }
    }

    public void addItem(@NotNull String text) {
        this.combo.add(text);
    }

    public void setSelectionRange(int firstIndex, int lastIndex) {
        this.savedSelection = new Point(firstIndex, lastIndex);
        // When the combo is unfocused, the range waits in savedSelection for the FocusIn listener.
        if (this.combo.isFocusControl()) {
            restoreSelection();
        }
    }

    public void setRemoveHandler(Consumer handler) {
        this.combo.addListener(SWT.KeyDown, event -> {
            // Fires only for Shift with no other modifier, and only while the drop-down list is
            // visible.
            if (event.doit && event.stateMask == SWT.SHIFT && event.keyCode == SWT.DEL && this.combo.getListVisible()) {
                int index = this.combo.getSelectionIndex();
                if (index >= 0) {
                    String item = this.combo.getItem(index);
                    handler.accept(item);
                    this.combo.remove(index);
                    // Keeps the highlight at the same position, or moves it to the previous one if
                    // the last item was removed; e.g. removing index 2 of three items selects
                    // index 1, and removing the only item leaves nothing selected.
                    if (index < this.combo.getItemCount()) {
                        this.combo.select(index);
                    }
                    else if (index > 0) {
                        this.combo.select(index - 1);
                    }
                }

                // consume Shift+Del while the list is shown
                event.doit = false;
            }
        });
    }

    private void restoreSelection() {
        if (this.savedSelection != null) {
            this.combo.setSelection(this.savedSelection);
        }
    }

    private Combo createCombo(Composite parent) {
        Combo combo = WidgetFactory.createCombo(parent);

        FocusSelection.placeCaretInCombo(combo);

        // restore the saved selection when the combo gets focus
        combo.addListener(SWT.FocusIn, event -> restoreSelection());
        combo.addListener(SWT.Modify, new ComboTextListener(this));

        return combo;
    }

    @Override
    @NotNull
    public Control createControl() {
        return getCombo();
    }

}
