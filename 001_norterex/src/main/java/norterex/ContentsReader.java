package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the input of a comparison.
 */
@FunctionalInterface
public interface ContentsReader {
    /**
     * @param refresh  Whether the content is read again rather than reused.
     * @return  Comparison input, or {@code null} if there is nothing to compare.
     */
    @Nullable
    DiffRequest read(boolean refresh) throws IOException, CancelledIOException;
}
