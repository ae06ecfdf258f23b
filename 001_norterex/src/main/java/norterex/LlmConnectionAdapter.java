/*
 * Adapts a ConnectionHost to AiKeyStore for one fixed LLM config. Reading the stored key opens a
 * host session, and storing a key forwards to complete.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LlmConnectionAdapter implements AiKeyStore {
    final ConnectionHost host;
    final LlmConfig llm;

    LlmConnectionAdapter(ConnectionHost h, LlmConfig c) {
        host = h;
        llm = c;
    }

    @Override public @NotNull AiApiKey getStoredKey() {
        return host.openSession(llm);
    }

    @Override public void store(@NotNull AiApiKey apiKey, @Nullable String newKey) {
        host.complete(apiKey, newKey);
    }
}
