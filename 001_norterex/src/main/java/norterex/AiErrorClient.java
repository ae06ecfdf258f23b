/*
 * Uses the OpenAI-style client unchanged, except that the error message is built from top-level
 * "type" and "message" fields instead of "error/message".
 */
package norterex;

import java.net.URI;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

class AiErrorClient extends OpenAiChatClient {

    /*----------------------------*-Constructors-*-----------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    public AiErrorClient(@NotNull URI endpoint, @NotNull AiKeyStore keyProvider, @NotNull String model, @NotNull Map extraParams, @NotNull AiLogSink logSink) {
        super(endpoint, keyProvider, model, extraParams, logSink);
    }


    /*---------------------------*-Protected methods-*-------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/

    @Override
    @Nullable
    protected String parseError(JSONObject root) {
        final String type = JsonHttpClient.getValueAt(root, "type", String.class);
        final String message = JsonHttpClient.getValueAt(root, "message", String.class);
        // Both fields must be present. For example, type "invalid_request" with message "bad
        // model" gives "invalid_request: bad model"; if either is missing, the result is null.
        if (type != null && message != null) {
            return type + ": " + message;
        } else {
            return null;
        }
    }
}
