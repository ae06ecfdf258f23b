/*
 * Focus listener that hides a StyledText selection while the widget is unfocused by painting it in
 * the widget's own colors, and sets both selection colors back to null when focus returns.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class SelectionColorFocusListener implements FocusListener {
    final StyledText text;

    SelectionColorFocusListener(StyledText text) {
        this.text = text;
    }

    public void focusGained(FocusEvent e) {
        text.setSelectionBackground(null);
        text.setSelectionForeground(null);
    }

    public void focusLost(FocusEvent e) {
        text.setSelectionBackground(text.getBackground());
        text.setSelectionForeground(text.getForeground());
    }
}
