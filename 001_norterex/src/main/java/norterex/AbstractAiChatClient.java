/*
 * Builds a streaming chat request that carries one user message and posts it to a fixed endpoint.
 * It then reads the reply line by line as "data: " events and hands each decoded chunk to the
 * subclass. Subclasses decide how the key is attached, how an error body becomes a message, and
 * how a chunk is consumed or ends the stream. Within send, the subclass hook addRequestOptions
 * runs first, then the extraParams entries are copied in, so those entries overwrite any field of
 * the same name.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

abstract class AbstractAiChatClient extends AiHttpConnection {

    /*-------------------------------*-Members-*--------------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    @NotNull
    private final URI endpoint;
    @NotNull
    private final String model;
    @NotNull
    private final Map extraParams;
    @NotNull
    private final AiKeyStore keyProvider;


    /*-----------------------------*-Constructors-*------------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    protected AbstractAiChatClient(@NotNull URI endpoint, @NotNull String model, @NotNull AiKeyStore keyProvider, @NotNull Map extraParams, @NotNull AiLogSink logSink) {
        super(logSink);
        this.endpoint = endpoint;
        this.model = model;
        this.extraParams = extraParams;
        this.keyProvider = keyProvider;
    }


    /*----------------------------*-Public methods-*---------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    @Override
    public final void send(@NotNull String message, @NotNull IoConsumer consumer) {
        // For message "hi" and model "m", the body is
        // {"model":"m","messages":[{"role":"user","content":"hi"}],"stream":true}, before options
        // and extra parameters are added.
        final JSONObject msg = new JSONObject();
        msg.put("role", "user");
        msg.put("content", message);
        final JSONArray messages = new JSONArray();
        messages.add(msg);

        final JSONObject request = new JSONObject();
        request.put("model", this.model);
        request.put("messages", messages);
        request.put("stream", true);
        // Runs before the extraParams loop, so a key set here loses to an extraParams entry with
        // the same name.
        this.addRequestOptions(request);

        for (final String key : (Set<String>) extraParams.keySet()) {
            request.put(key, extraParams.get(key));
        }

        // The key is fetched once per send, so the key attached to the connection is the same
        // object later handed back to the store on a 401.
        final AiApiKey apiKey = keyProvider.getStoredKey();
        post(this.endpoint, request, connection -> AbstractAiChatClient.this.applyAuth(apiKey.getValue(), connection), (BiFunction<String, Integer, String>) (responseBody, responseCode) -> {
            try {
                String responseMessage = null;
                // An empty body leaves the message null. A body that fails to parse also yields
                // null through the IOException branch.
                if (responseBody.length() > 0) {
                    responseMessage = parseError(parseJson(responseBody));
                }
                // Only status 401 reports back to the key store, passing the key that was sent and
                // the parsed message, which may be null.
                if (responseCode.intValue() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    keyProvider.store(apiKey, responseMessage);
                }
                return responseMessage;
            } catch (IOException e) {
                return null;
            }
        }, reader -> {
            // Lines without the "data: " prefix, such as blank event separators, are skipped.
            // "data: [DONE]" ends the loop, as does handleChunk returning false. For "data:
            // {...}", the JSON starts at index 6.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("data: ")) {
                    final String data = line.substring("data: ".length());
                    if (data.equals("[DONE]")) {
                        break;
                    } else {
                        final JSONObject chunk = parseJson(data);
                        if (!AbstractAiChatClient.this.handleChunk(chunk, consumer)) {
                            break;
                        }
                    }
                }
            }
        });
    }

    /*---------------------------*-Protected methods-*-------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    protected abstract void applyAuth(@NotNull String key, HttpURLConnection connection);

    /**
     * Returns the human-readable message from an error body, or null when none is found.
     */
    protected abstract String parseError(JSONObject root);

    /**
     * Return true to keep reading the stream and false to stop after this chunk; an IOException
     * ends the read.
     */
    protected abstract boolean handleChunk(JSONObject chunk, @NotNull IoConsumer consumer) throws IOException;

    /**
     * Adds nothing by default; overrides may add fields before extraParams are applied.
     */
    protected void addRequestOptions(@NotNull JSONObject request) {
    }
}
