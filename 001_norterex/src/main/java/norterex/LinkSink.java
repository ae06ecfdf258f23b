/*
 * Receiver for the ordered plain-text and link segments a LinkProcessor emits.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LinkSink {
    void appendText(@NotNull String text);

    void appendLink(@NotNull String text, @NotNull String target);
}
