/*
 * Describes a text item that can report whether it is enabled and can write itself into a
 * StyledTextSink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface StyledTextItem {
    boolean isEnabled();

    void handle(@NotNull StyledTextSink sink);
}
