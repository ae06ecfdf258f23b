package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the reasoning of a streamed reply, the text between "&lt;think&gt;" and "&lt;/think&gt;",
 * to the error output and everything else to the line output. A tag may be split across chunks,
 * so a chunk end that could start a tag is held back.
 */
final class ThinkTagFilter implements LineSink {
    /**
     * Tags are matched exactly and case-sensitively, so "<THINK>" or "<think >" passes through as
     * plain text.
     */
    private static final String OPEN_TAG = "<think>";
    private static final String CLOSE_TAG = "</think>";

    @NotNull
    private final LineSink downstream;
    private final StringBuilder buffer = new StringBuilder();
    private boolean thinking;

    /**
     * The answer after the reasoning usually starts with blank lines, so it is trimmed.
     */
    @NotNull
    static LineSink create(@NotNull LineSink sink) {
        return new ThinkTagFilter(new WhitespaceSplitter(sink));
    }

    ThinkTagFilter(@NotNull LineSink downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onLine(String chunk) {
        buffer.append(chunk);
        drain(false);
    }

    @Override
    public void onError(String line) {
        downstream.onError(line);
    }

    @Override
    public void finish() {
        drain(true);
        downstream.finish();
    }

    /**
     * Text before each tag goes to the output of the current mode, the tag itself is dropped, and
     * the mode flips. The loop ends once the current tag is not found.
     */
    private void drain(boolean all) {
        while (true) {
            String tag = thinking ? CLOSE_TAG : OPEN_TAG;
            int index = buffer.indexOf(tag);
            if (index < 0) {
                // Example: a buffer ending in "<thi" while no reasoning is open keeps 4 characters
                // for the next chunk. On finish nothing is held back.
                int keep = all ? 0 : partialTagLength(tag);
                emit(buffer.length() - keep);
                return;
            }
            emit(index);
            // emit(index) has removed the text before the tag, so the buffer now starts with the
            // tag.
            buffer.delete(0, tag.length());
            thinking = !thinking;
        }
    }

    /**
     * Length of the longest buffer end that is the start of the tag.
     */
    private int partialTagLength(@NotNull String tag) {
        // A whole tag would already have been found by indexOf, so the longest possible partial
        // tag is one character shorter than the tag.
        for (int length = Math.min(tag.length() - 1, buffer.length()); length > 0; length--) {
            if (buffer.substring(buffer.length() - length).equals(tag.substring(0, length))) {
                return length;
            }
        }
        return 0;
    }

    private void emit(int length) {
        // Empty pieces, such as a tag at the buffer start, are not passed on.
        if (length <= 0) {
            return;
        }
        String text = buffer.substring(0, length);
        buffer.delete(0, length);
        if (thinking) {
            downstream.onError(text);
        } else {
            downstream.onLine(text);
        }
    }
}
