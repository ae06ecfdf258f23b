package norterex;

import java.util.function.Consumer;

/**
 * Collects the streamed chunks without adding delimiters and hands the whole collected text to the downstream consumer after each chunk.
 */
class OutputConsumer implements Consumer<String>  {
    private final TextBuffer buffer;
    final Consumer downstream;

    OutputConsumer(CommitMessageComposer ex, Consumer consumer) {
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
