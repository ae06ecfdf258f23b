/*
 * Callback that writes one row to a sink, given a search-term consumer.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

public interface TextAppender {
    void appendText(@NotNull ValueSink sink, @NotNull BiConsumer searchTerm);
}
