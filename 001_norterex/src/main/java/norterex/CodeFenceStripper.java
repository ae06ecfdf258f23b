package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Removes a Markdown code fence around the whole streamed reply, as in "```text\n...\n```". The
 * opening fence line is dropped. Inside the fence the last line is held back with the line break
 * in front of it, because it may be the closing fence; at the end it is dropped if it is one.
 */
final class CodeFenceStripper implements LineSink {
    private static final String FENCE = "```";

    private enum State {
        START, FENCED, PLAIN
    }

    @NotNull
    private final LineSink downstream;
    private final StringBuilder buffer = new StringBuilder();
    private State state = State.START;

    CodeFenceStripper(@NotNull LineSink downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onLine(String chunk) {
        if (state == State.PLAIN) {
            downstream.onLine(chunk);
            return;
        }

        buffer.append(chunk);
        if (state == State.START) {
            // Fewer than three characters cannot yet show whether a fence starts, so wait for
            // more.
            if (buffer.length() < FENCE.length()) {
                return;
            }
            // Not a fence: everything held so far goes out, and later chunks pass straight
            // through.
            if (!buffer.substring(0, FENCE.length()).equals(FENCE)) {
                state = State.PLAIN;
                forward(buffer.length());
                return;
            }
            int lineEnd = buffer.indexOf("\n");
            // The opening line may come in several chunks; keep buffering until its line break
            // arrives.
            if (lineEnd < 0) {
                return;
            }
            // the fence line, with its language tag, is dropped
            buffer.delete(0, lineEnd + 1);
            state = State.FENCED;
        }

        int lastBreak = buffer.lastIndexOf("\n");
        // Everything before the last break goes out. With "a\nb\n```" buffered, "a\nb" is sent and
        // "\n```" stays. A break at index 0 sends nothing.
        if (lastBreak > 0) {
            forward(lastBreak);
        }
    }

    @Override
    public void onError(String line) {
        downstream.onError(line);
    }

    @Override
    public void finish() {
        // The tail is dropped only if it is the fence apart from whitespace, such as "\n```\n".
        if (state == State.FENCED && buffer.toString().strip().equals(FENCE)) {
            buffer.setLength(0);
        }
        // In START state, a short reply or a fence line without a break is passed on unchanged.
        forward(buffer.length());
        downstream.finish();
    }

    private void forward(int length) {
        if (length > 0) {
            downstream.onLine(buffer.substring(0, length));
            buffer.delete(0, length);
        }
    }
}
