/*
 * Supplies the OpenAI-style rules for the streaming base client. The key is sent as a Bearer token
 * and error text is read from "error/message". Each "data: " chunk must hold a "choices" array
 * with zero or one entry. Content deltas go to the consumer, and any finish_reason ends the
 * stream.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class OpenAiChatClient extends AbstractAiChatClient {

    /*----------------------------*-Constructors-*-----------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    public OpenAiChatClient(@NotNull URI endpoint, @NotNull AiKeyStore keyProvider, @NotNull String model, @NotNull Map extraParams, @NotNull AiLogSink logSink) {
        super(endpoint, model, keyProvider, extraParams, logSink);
    }


    /*---------------------------*-Protected methods-*-------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/

    @Override
    protected void applyAuth(@NotNull String key, HttpURLConnection connection) {
        // Example: key "k" gives the header value "Bearer k".
        connection.setRequestProperty("Authorization", "Bearer " + key);
    }

    @Override
    @Nullable
    protected String parseError(JSONObject root) {
        // Null when the body has no "error/message" string; the base class then reports a null
        // message.
        return JsonHttpClient.getValueAt(root, "error/message", String.class);
    }

    @Override
    protected boolean handleChunk(JSONObject response, @NotNull IoConsumer consumer) throws IOException {
        final JSONArray choices = JsonHttpClient.requireValue(response, "choices", JSONArray.class);
        // An empty choices array is skipped and reading continues. Two or more choices throw,
        // which ends the stream read with an IOException.
        if (choices.isEmpty()) {
            return true;
        } else if (choices.size() != 1) {
            throw new IOException("Unexpected number of 'choices'");
        } else {
            final JSONObject choice = (JSONObject) choices.getFirst();
            final String reason = JsonHttpClient.getValueAt(choice, "finish_reason", String.class);

            // Any finish_reason value stops reading. The delta of that last chunk is not looked
            // at.
            if (reason != null) {
                return false;
            } else {
                final JSONObject delta = JsonHttpClient.requireValue(choice, "delta", JSONObject.class);
                // For {"choices":[{"delta":{"content":"Hel"}}]}, with no finish_reason, the
                // consumer receives "Hel" and reading continues.
                final String chunk = JsonHttpClient.requireValue(delta, "content", String.class);
                consumer.accept(chunk);
                return true;
            }
        }
    }
}
