package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Trims streamed text: leading whitespace is dropped, and whitespace is held back until more text
 * follows it, so whitespace at the end never reaches the downstream sink.
 */
final class WhitespaceSplitter implements LineSink {
    @NotNull
    private final LineSink downstream;
    private final StringBuilder pendingWhitespace = new StringBuilder();
    private boolean started;

    WhitespaceSplitter(@NotNull LineSink downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onLine(String chunk) {
        int end = chunk.length();
        // Only trailing whitespace is cut here; it is held back further down.
        while (end > 0 && Character.isWhitespace(chunk.charAt(end - 1))) {
            end--;
        }

        if (end == 0) {
            // only whitespace: kept until text follows, dropped at the start
            if (started) {
                pendingWhitespace.append(chunk);
            }
            return;
        }

        String text = chunk.substring(0, end);
        if (started) {
            // Whitespace between chunks is passed on only once text follows it. For example, "a "
            // then "b" gives "a" and then " b".
            text = pendingWhitespace + text;
            pendingWhitespace.setLength(0);
        } else {
            // Only the very first text loses its leading whitespace; later chunks keep theirs.
            text = text.stripLeading();
            started = true;
        }
        downstream.onLine(text);
        // The trailing whitespace that was cut waits for the next chunk.
        pendingWhitespace.append(chunk, end, chunk.length());
    }

    @Override
    public void onError(String line) {
        downstream.onError(line);
    }

    @Override
    public void finish() {
        // Whitespace still held at the end is dropped.
        pendingWhitespace.setLength(0);
        downstream.finish();
    }
}
