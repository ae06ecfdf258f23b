/*
 * Adds two items to the output text's context menu: a copy action and a word-wrap toggle whose
 * state is saved in the options.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

class OutputTextMenu extends StyledTextLinkListener
{
    final StyledText text;
    final Preferences options;

    OutputTextMenu(StyledText link, StateStore tracker, StyledText text, Preferences options)
    {
        super(link, tracker);
        this.text = text;
        this.options = options;
    }

    @Override
    protected void addCopyItem(Point doubleClickLocation, MenuBuilder menu)
    {
        // The label reads Copy Selection when the point's x and y differ. The action itself always
        // copies the current selection, or the whole text when nothing is selected.
        String infix = doubleClickLocation.x != doubleClickLocation.y ? "Copy Selection" : "Copy All"; //$NON-NLS-1$ //$NON-NLS-2$
        final StyledText finalText = text;
        menu.add(LambdaAction.create(infix, () -> {
            String selectedText = finalText.getSelectionText();
            if (selectedText.isEmpty()) {
                selectedText = finalText.getText();
            }
            DisplayManager.copyToClipboard(selectedText);
        }));
        menu.markSeparatorNeeded();
        final boolean wrap = text.getWordWrap();
        final StyledText finalText2 = text;
        final Preferences finalOptions = options;
        // The callback receives the state before the toggle and inverts it; the result is saved
        // under output.wordWrap, the key attachMenu reads with default false.
        menu.add(LambdaAction.createToggle("Wrap Long Lines", wrap, currentState -> {
            final boolean newState = !currentState;
            finalText2.setWordWrap(newState);
            finalOptions.putBoolean("output.wordWrap", newState);
        }));
    }
}
