/*
 * Writes every line of a TextLines to a Writer, first passing each through
 * LineEndings.trimTrailingNewlines.
 */
package norterex;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

public final class JoinWriter {
    public static void writeJoined(@NotNull TextLines lines,
                                   @NotNull Writer writer,
                                   @NotNull LineSeparator separator) throws IOException {
        int count = lines.size();
        for (int index = 0; index < count; index = index + 1) {
            String text = LineEndings.trimTrailingNewlines(lines.getLine(index));
            writer.write(text);
            // Separators go only between lines: three lines give text, separator, text, separator,
            // text, and an empty list writes nothing.
            boolean hasNext = index < count - 1;
            if (hasNext) {
                separator.write(writer);
            }
        }
    }
}
