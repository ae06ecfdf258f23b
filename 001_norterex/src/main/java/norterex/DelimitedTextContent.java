package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text content of a StyledText that passes everything to the widget's own content, except that
 * the line delimiter used for new lines can be set.
 */
final class DelimitedTextContent implements StyledTextContent {
    private final StyledTextContent content;
    @Nullable
    private String lineDelimiter;

    /**
     * Wraps the widget's current content; call before any text is set.
     */
    public static void install(@NotNull StyledText textWidget) {
        // Listeners are registered on the wrapped content, so its change events still reach the
        // widget after the swap.
        textWidget.setContent(new DelimitedTextContent(textWidget.getContent()));
    }

    private DelimitedTextContent(@NotNull StyledTextContent content) {
        this.content = content;
    }

    /**
     * Null goes back to the delimiter of the wrapped content.
     */
    public void setLineDelimiter(@Nullable String lineDelimiter) {
        this.lineDelimiter = lineDelimiter;
    }

    @Override
    public String getLineDelimiter() {
        // Existing text is not converted. Only what reads the delimiter after the change sees the
        // new one.
        return lineDelimiter != null ? lineDelimiter : content.getLineDelimiter();
    }

    @Override
    public void addTextChangeListener(TextChangeListener listener) {
        content.addTextChangeListener(listener);
    }

    @Override
    public void removeTextChangeListener(TextChangeListener listener) {
        content.removeTextChangeListener(listener);
    }

    @Override
    public int getCharCount() {
        return content.getCharCount();
    }

    @Override
    public String getLine(int lineIndex) {
        return content.getLine(lineIndex);
    }

    @Override
    public int getLineAtOffset(int offset) {
        return content.getLineAtOffset(offset);
    }

    @Override
    public int getLineCount() {
        return content.getLineCount();
    }

    @Override
    public int getOffsetAtLine(int lineIndex) {
        return content.getOffsetAtLine(lineIndex);
    }

    @Override
    public String getTextRange(int start, int length) {
        return content.getTextRange(start, length);
    }

    @Override
    public void replaceTextRange(int start, int replaceLength, String text) {
        // Text passes through unchanged, so any delimiters it contains are kept as they are.
        content.replaceTextRange(start, replaceLength, text);
    }

    @Override
    public void setText(String text) {
        // Like replaceTextRange, the text keeps its own delimiters.
        content.setText(text);
    }
}
