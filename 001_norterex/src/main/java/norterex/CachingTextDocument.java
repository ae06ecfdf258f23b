/*
 * Wraps a LineOffsetModel and remembers the result of the most recent lineStart call, so a
 * repeated query for the same offset skips the delegate. Every other query passes straight
 * through, and both edit methods clear the cache before forwarding, so no result computed on old
 * text survives a change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CachingTextDocument implements LineOffsetModel {
    private final LineOffsetModel delegate;
    /**
     * -1 marks an empty cache; because of the >= 0 test in lineStart, a negative offset is never
     * answered from the cache.
     */
    private int cachedOffset;
    private int cachedLine;

    public CachingTextDocument(@NotNull LineOffsetModel frame) {
        this.cachedOffset = -1;
        this.cachedLine = -1;

        this.delegate = frame;
    }

    @Override
    public int lineStart(int offset) {
        // Example: lineStart(40) asks the delegate and stores 40 with its result; a second
        // lineStart(40) returns that result, and lineStart(41) replaces the entry.
        if (this.cachedOffset >= 0 && offset == this.cachedOffset) {
            return this.cachedLine;
        } else {
            int result = this.delegate.lineStart(offset);
            this.cachedOffset = offset;
            this.cachedLine = result;
            return result;
        }
    }

    @Override
    public int lineEnd(int line) {
        return this.delegate.lineEnd(line);
    }

    @Override
    @NotNull
    public TextRegion lineSpan(int line) {
        return this.delegate.lineSpan(line);
    }

    @Override
    public int getCharCount() {
        return this.delegate.getCharCount();
    }

    @Override
    public int offsetAt(int fromLine, int toLine) {
        return this.delegate.offsetAt(fromLine, toLine);
    }

    @Override
    public int lineCountOf(@NotNull String source) {
        return this.delegate.lineCountOf(source);
    }

    @Override
    public void setText(@NotNull String text) {
        this.invalidateCache();
        this.delegate.setText(text);
    }

    @Override
    public void replaceRange(int offset, int length, @NotNull String text) {
        this.invalidateCache();
        this.delegate.replaceRange(offset, length, text);
    }

    private void invalidateCache() {
        this.cachedLine = -1;
        this.cachedOffset = -1;
    }
}
