/*
 * Creates an AiLogSink from a prompt configuration and a log name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface AiLogSinkFactory {
    AiLogSink supply(@NotNull CommitMessagePrompt config, @NotNull String name);
}
