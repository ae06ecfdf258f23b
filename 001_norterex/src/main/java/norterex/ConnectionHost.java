/*
 * Opens an API key session for an LLM and later takes it back with an optional new key string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConnectionHost {
    @NotNull AiApiKey openSession(@NotNull LlmConfig llm);

    void complete(@NotNull AiApiKey self, @Nullable String key);
}
