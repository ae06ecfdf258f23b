package norterex;

import java.net.URI;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One configured LLM, read from an ai-llm section: its type, endpoint URL, model, optional API key
 * and extra request parameters.
 */
class LlmConfig {
    @NotNull
    final String name;
    @NotNull
    private final LlmType type;
    @NotNull
    private final URI uri;
    @Nullable
    private final String apiKey;
    @NotNull
    private final String model;
    @NotNull
    private final Map extraParams;

    /**
     * Nothing is checked or copied here; the map is kept as passed, so later changes by the caller
     * show through getExtraParams.
     */
    LlmConfig(@NotNull String name, @NotNull LlmType type, @NotNull URI uri, @Nullable String apiKey, @NotNull String model, @NotNull Map extraParams) {
        this.name = name;
        this.type = type;
        this.uri = uri;
        this.apiKey = apiKey;
        this.model = model;
        this.extraParams = extraParams;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public LlmType getLlmType() {
        return type;
    }

    /**
     * Ends with a slash, so the type's endpoint path resolves below it.
     */
    @NotNull
    public URI getUri() {
        return uri;
    }

    /**
     * The key configured in the section itself, if any.
     */
    @Nullable
    public String getApiKey() {
        return apiKey;
    }

    @NotNull
    public String getModel() {
        return model;
    }

    @NotNull
    public Map getExtraParams() {
        return extraParams;
    }

    /**
     * Creates the client of this LLM's type; requests and responses are logged to the sink.
     */
    @NotNull
    public AiHttpConnection connect(@NotNull AiLogSink sink, @NotNull ConnectionHost host) {
        // Each LLM type brings its own factory, so a new type needs no change here. The factory
        // takes the host before the sink, the reverse of this method's order.
        return type.factory.createConnection(this, host, sink);
    }
}
