/*
 * Feeds a possibly null message through a LinkProcessor into a ValueSink, handling null as empty
 * text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessageLinks {
    public MessageLinks() {
    }

    public static void linkify(@Nullable String message, @NotNull LinkProcessor processor, @NotNull ValueSink styleSink) {
        String nonNullMessage = StringUtils.nullToEmpty(message);
        // With a null color context, every plain-text part goes to the sink's getLogger path.
        processor.process(nonNullMessage, new LinkSinkAdapter(styleSink, null));
    }
}
