/*
 * Copy action for a StyledText that is enabled only while the selection is non-empty and copies
 * the selected text to the clipboard.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/** Copies the currently selected text into the clipboard. */
public class CopyAction extends Action {
    private final StyledText text;

    public CopyAction(StyledText text) {
        super("Copy");
        this.text = text;
        // Sets the initial enablement from the selection at construction time.
        refreshState();
    }
    
    @Override
    protected boolean isEnabled() {
        Point selection = text.getSelection();
        return selection.x != selection.y;
    }

    @Override
    protected void execute() {
        String text = this.text.getSelectionText();
        if (text.isEmpty()) {
            return;
        }
        DisplayManager.copyToClipboard(text);
    }
}
