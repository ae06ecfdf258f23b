/*
 * Appends each streamed chunk to one buffer and passes the whole accumulated buffer, not the
 * chunk, to the downstream consumer after every append.
 */
package norterex;

import java.util.function.Consumer;

class ErrorOutputConsumer implements Consumer<String> {
    private final TextBuffer buffer;
    final Consumer downstream;

    ErrorOutputConsumer(CommitMessageComposer ex, Consumer consumer) {
        this.downstream = consumer;
        this.buffer = new TextBuffer();
    }

    public void acceptText(String text) {
        this.buffer.append(text);
        this.downstream.accept(this.buffer);
    }

    @Override
    public void accept(String s) {
        acceptText(s);
    }
}
