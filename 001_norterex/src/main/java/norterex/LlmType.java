/*
 * Supported LLM back ends. Each pairs the "type" value used in ai-llm config with a
 * ConnectionFactory that builds its client and a LineSinkWrapper applied to response lines. Each
 * factory resolves a fixed endpoint path against the configured base URI, and fromId maps a config
 * type string to its constant.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum LlmType {
    /**
     * Anthropic responses pass through unwrapped.
     */
    ANTHROPIC("anthropic", (c, h, s) -> new AnthropicRequest(c.getUri().resolve("messages"), createKeyStore(c, h), c.getModel(), c.getExtraParams(), s), s -> s),
    GITHUB("github", (c, h, s) -> new OpenAiChatClient(c.getUri().resolve("chat/completions"), createKeyStore(c, h), c.getModel(), c.getExtraParams(), s), s -> new WhitespaceSplitter(new CodeFenceStripper(s))),
    MISTRAL("mistral", (c, h, s) -> new AiErrorClient(c.getUri().resolve("chat/completions"), createKeyStore(c, h), c.getModel(), c.getExtraParams(), s), s -> new WhitespaceSplitter(new CodeFenceStripper(s))),
    /**
     * Ollama gets no key store and no extra parameters, and its responses go through
     * ThinkTagFilter.
     */
    OLLAMA("ollama", (c, h, s) -> new OllamaChatClient(c.getUri().resolve("api/chat"), c.getModel(), s), s -> ThinkTagFilter.create(s)),
    OPENAI("openai", (c, h, s) -> new OpenAiChatClient(c.getUri().resolve("chat/completions"), createKeyStore(c, h), c.getModel(), c.getExtraParams(), s), s -> new WhitespaceSplitter(new CodeFenceStripper(s)));

    private final String typeName;
    final ConnectionFactory factory;
    private final LineSinkWrapper responseParser;

    public static LlmType fromId(@Nullable String id) throws GitConfigException {
        for (LlmType value : LlmType.values()) {
            // The match is exact and case-sensitive; a null id matches nothing, and the error
            // message then shows 'null'.
            if (value.typeName.equals(id)) {
                return value;
            }
        }

        throw new GitConfigException("Invalid ai-llm type '" + id + "'");
    }

    LlmType(String typeName, ConnectionFactory factory, LineSinkWrapper responseParser) {
        this.typeName = typeName;
        this.factory = factory;
        this.responseParser = responseParser;
    }

    public String getTypeName() {
        return typeName;
    }

    public LineSinkWrapper getResponseParser() {
        return responseParser;
    }

    private static AiKeyStore createKeyStore(@NotNull LlmConfig c, @NotNull ConnectionHost h) {
        // Each call makes a new adapter bound to this LLM config and host.
        return new LlmConnectionAdapter(h, c);
    }
}
