/*
 * Appender with an empty body that BranchNode adds to its row list after the tag rows and before
 * any decoration rows.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

final class NoOpTextAppender implements TextAppender
{
    @Override public void appendText(@NotNull ValueSink sink, @NotNull BiConsumer addRow)
    {
        // intentionally appends nothing
    }
}
