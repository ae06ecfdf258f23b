/*
 * Splits text into segments; the finders here return null when the count exceeds maxWords.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WordFinder {
    @Nullable WordSegments find(@NotNull String text, int maxWords);
}
