/*
 * Builds a labelled single-line text field that shows a ControlLayout value as its text and fires
 * a change when a different value is set. Key presses go to a TextKeyListener, and focus events go
 * to a FocusFilterManager, whose filter is detached when the text widget is disposed. When
 * Platform2.isMacOs() holds, the field also gets the font and accelerator handling set up in the
 * constructor.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InputPanel extends LabelledField {
    private final Text textControl;

    ControlLayout currentValue;

    public InputPanel(String labelText, @NotNull Composite parent) {
        super(labelText, parent);

        textControl = WidgetFactory.createTextInput(parent, false);

        Display display = textControl.getDisplay();

        if (Platform2.isMacOs()) {
            // On macOS, the menu bar's accelerators are suspended while the text field has focus.
            // The text field uses a fixed font that is disposed together with it.
            Font smaller = new Font(display, "Lucida Grande", 13, SWT.NORMAL);

            textControl.setFont(smaller);

            Menu menuBar = display.getMenuBar();
            MenuAcceleratorSuspender acceleratorSuspender = new MenuAcceleratorSuspender(this, menuBar);

            // The suspender is built either way, but its listeners are attached only when the
            // display has a menu bar; without one, focus changes trigger nothing here.
            if (menuBar != null) {
                textControl.addListener(SWT.FocusIn, acceleratorSuspender);
                textControl.addListener(SWT.FocusOut, acceleratorSuspender);
            }

            WidgetUtils.runAsyncOnDispose(textControl, smaller::dispose);
        }

        textControl.addKeyListener(new TextKeyListener(this));

        FocusFilterManager focusFilterManager = new FocusFilterManager(this, display);

        textControl.addFocusListener(focusFilterManager);
        textControl.addListener(SWT.Dispose, event -> focusFilterManager.detachFilter());

        setCurrentValue(null);
    }

    @Override
    @NotNull
    public Control getControl() {
        return textControl;
    }

    public boolean acceptsFocus() {
        return true;
    }

    @Nullable
    public ControlLayout getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(@Nullable ControlLayout value) {
        // Equal values return here without touching the text or firing a change, so setting the
        // same value again is silent.
        if (Objects.equals(currentValue, value)) {
            return;
        }

        currentValue = value;

        if (value != null) {
            String text = value.getText();
            textControl.setText(text);
            textControl.setSelection(text.length()); // Put caret at end
        } else {
            textControl.setText("");
        }

        fireChanged();
    }

    /**
     * Splits a packed shortcut into its modifier bits and the remaining key code. For SWT.CTRL |
     * 'a', the mask gives SWT.CTRL and the key code 'a'. A shortcut made only of modifiers gets
     * key code 0.
     */
    static ControlLayout splitModifiers(int shortcut) {
        int modifierMask = shortcut & SWT.MODIFIER_MASK;
        int charCode = (shortcut == modifierMask) ? 0 : (shortcut - modifierMask);
        return ControlLayout.of(modifierMask, charCode);
    }
}
