/*
 * Registers a styled-text input writer and an output handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SearchSink {
    void registerInputHandler(@NotNull StyledTextSink writer);

    void registerOutputHandler(@NotNull OutputHandler handler);
}
