/*
 * Builds an AI HTTP connection for an LLM config, host and log sink; each LlmType constant
 * supplies one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ConnectionFactory {
    @NotNull AiHttpConnection createConnection(@NotNull LlmConfig llm, @NotNull ConnectionHost host, @NotNull AiLogSink sink);
}
