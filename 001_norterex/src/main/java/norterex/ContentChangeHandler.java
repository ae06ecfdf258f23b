package norterex;

import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

/**
 * Keeps the owner's row items and syntax styles in step with edits of the text, then bumps the
 * revision and tells the owner's listeners. Text set by setContent is skipped, because setContent
 * replaces items and styles itself.
 */
class ContentChangeHandler implements TextChangeListener {
    final LineTextEditor owner;
    private int startLine;
    private int startColumn;
    private int endLine;
    private int endColumn;
    private int removedLines;
    private int addedLines;
    private boolean removesText;
    private String newText = "";

    ContentChangeHandler(LineTextEditor owner) {
        this.owner = owner;
    }

    @Override
    public void textChanging(TextChangingEvent event) {
        // Only edits made while owner.updating is set are tracked. textChanged checks the same
        // flag, so both handlers see the same edits.
        if (!owner.updating) {
            return;
        }
        // Positions are taken before the change, while the replaced range still exists.
        StyledTextContent content = (StyledTextContent) event.getSource();
        // End is the offset just past the replaced text; for example, start 5 with
        // replaceCharCount 3 gives end 8.
        int end = event.start + event.replaceCharCount;
        startLine = content.getLineAtOffset(event.start);
        startColumn = event.start - content.getOffsetAtLine(startLine);
        endLine = content.getLineAtOffset(end);
        endColumn = end - content.getOffsetAtLine(endLine);
        removedLines = event.replaceLineCount;
        addedLines = event.newLineCount;
        removesText = event.replaceCharCount > 0;
        // A null new text counts as empty, so no insertion is passed to the highlighter.
        newText = event.newText != null ? event.newText : "";
    }

    @Override
    public void textChanged(TextChangedEvent event) {
        if (!owner.updating) {
            return;
        }
        // Lines that come and go inside an edit belong to the row item of the line edited.
        Object item = owner.lineItems.get(startLine);
        // Each removal shifts the next item down, so removing index startLine + 1 n times drops
        // the n items after the edited line.
        for (int i = 0; i < removedLines; ++i) {
            owner.lineItems.remove(startLine + 1);
        }
        for (int i = 0; i < addedLines; ++i) {
            // Inserted lines get the same item as the edited line, as the comment above requires.
            owner.lineItems.add(startLine + 1, item);
        }
        SyntaxHighlighter highlighter = owner.highlighter;
        if (highlighter != null) {
            // The deletion comes before the insertion because both use positions taken before the
            // change.
            if (removesText) {
                highlighter.deleteRange(startLine, startColumn, endLine, endColumn);
            }
            if (newText.length() > 0) {
                highlighter.insertText(startLine, startColumn, newText);
            }
        }
        // The revision is bumped before listeners are told, so they see the new revision.
        owner.onContentChanged();
        owner.fireLinesChanged(new LinesChangedEvent(owner, false));
    }

    @Override
    public void textSet(TextChangedEvent event) {
        // setContent takes care of items, styles and listeners for a whole new text.
    }
}
