/*
 * Editable text document that keeps four models in step: a gap buffer for the characters, a cached
 * line-offset model, and two line-marker trackers with left and right bias. Each edit builds one
 * TextChangeEvent, notifies listeners before any model changes, applies the same range and text to
 * every model, then notifies listeners again, so before-callbacks see the old content and
 * after-callbacks the new. Line queries go to the cached offset model; length and substring
 * queries go to the buffer.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ListenableTextDocument implements TextDocument {
    private static final Logger2 LOG = Log.getLogger("st.document");

    /**
     * Listeners must not be added or removed from inside a callback: the fire methods iterate this
     * ArrayList directly, and its iterator throws ConcurrentModificationException on such a
     * change.
     */
    private final List listeners = new ArrayList(1);
    private final TextStorage text = new GapTextBuffer();
    /**
     * Wrapped in the cache so repeated lookups for one offset reach LineTextModel only once
     * between edits.
     */
    private final LineOffsetModel offsets = new CachingTextDocument(new LineTextModel());
    private final TextEditSink leftMarks = new LineMarkerTracker(MarkerBias.LEFT);
    private final TextEditSink rightMarks = new LineMarkerTracker(MarkerBias.RIGHT);

    public ListenableTextDocument() {
    }

    @Override
    public int getLength() {
        return this.text.getLength();
    }

    @Override
    @NotNull
    public String getText(int offset, int length) {
        return this.text.substring(offset, length);
    }

    @Override
    public int getLineAtOffset(int offset) {
        return this.offsets.lineStart(offset);
    }

    @Override
    public int getLineStartOffset(int line) {
        return this.offsets.lineEnd(line);
    }

    @Override
    @NotNull
    public TextRegion getLineRegion(int line) {
        return this.offsets.lineSpan(line);
    }

    @Override
    public int getPrefixEnd() {
        return this.offsets.getCharCount();
    }

    @Override
    public int countLinesInRange(int fromLine, int toLine) {
        return this.offsets.offsetAt(fromLine, toLine);
    }

    @Override
    public int countLineBreaks(String source) {
        return this.offsets.lineCountOf(source);
    }

    @Override
    public void replaceText(int offset, int length, String text) {
        TextChangeEvent event = new TextChangeEvent(this, offset, length, text);
        this.fireBefore(event);
        this.text.replaceRange(offset, length, text);
        this.offsets.replaceRange(offset, length, text);
        int textLength = text.length();
        // Both trackers get the same removed range plus the inserted length, not the inserted
        // text.
        this.leftMarks.deleteRange(offset, length, textLength);
        this.rightMarks.deleteRange(offset, length, textLength);
        if (LOG.isDebugEnabled()) {
            LOG.debug(offset + "-" + length + " \"" + this.escapeNewlines(text) + "\"");
        }

        this.fireAfter(event);
    }

    @Override
    public void addListener(@NotNull TextDocumentListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(@NotNull TextDocumentListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void setText(@NotNull String text1) {
        int oldLength = this.getLength();
        // The event describes replacing the whole old content, from 0 over oldLength characters,
        // with the new text.
        TextChangeEvent event = new TextChangeEvent(this, 0, oldLength, text1);
        this.fireBefore(event);
        this.text.setText(text1);
        this.offsets.setText(text1);
        // Markers are rebuilt from the new text through insertText instead of a range deletion.
        this.leftMarks.insertText(text1);
        this.rightMarks.insertText(text1);
        this.fireAfter(event);
    }

    @NotNull
    private String escapeNewlines(String text) {
        // Example: a, CR, LF, b becomes "a \r  \n b" with literal backslashes. After each
        // replacement the loop moves onto the inserted characters, none of which is CR or LF, so
        // each line break is replaced exactly once.
        StringBuilder result = new StringBuilder(text);

        for(int i = 0; i < result.length(); ++i) {
            char ch = result.charAt(i);
            if (ch == '\r') {
                result.replace(i, i + 1, " \\r ");
            } else if (ch == '\n') {
                result.replace(i, i + 1, " \\n ");
            }
        }

        return result.toString();
    }

    private void fireBefore(TextChangeEvent event) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            TextDocumentListener listener = (TextDocumentListener)iterator.next();
            listener.beforeTextChange(event);
        }

    }

    private void fireAfter(TextChangeEvent event) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            TextDocumentListener listener = (TextDocumentListener)iterator.next();
            listener.afterTextChange(event);
        }

    }
}
