package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A string builder accessible via {@link TextAccess}. This implementation buffers all text streamed during the generation process.
 */
class TextBuffer implements TextAccess {

    private final StringBuilder builder = new StringBuilder();

    @Override
    public synchronized int length() {
        return this.builder.length();
    }

    @Override
    public synchronized String substring(int x, int y) {
        return this.builder.substring(x, y);
    }

    public synchronized void append(@NotNull String output) {
        this.builder.append(output);
    }
}
