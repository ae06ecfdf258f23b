/*
 * Sends one user message to a chat endpoint with streaming on and no authentication. It reads the
 * reply as one JSON object per line. Each object's "message/content" string goes to the consumer
 * until an object with "done" true arrives. An error body is passed on as the raw text, not
 * parsed.
 */
package norterex;

import java.net.URI;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class OllamaChatClient extends AiHttpConnection {

    /*-------------------------------*-Members-*--------------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    private final URI endpoint;
    private final String model;


    /*-----------------------------*-Constructors-*------------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    public OllamaChatClient(@NotNull URI endpoint, @NotNull String model, @NotNull AiLogSink logSink) {
        super(logSink);
        this.endpoint = endpoint;
        this.model = model;
    }


    /*----------------------------*-Public methods-*---------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    @Override
    public void send(@NotNull String message, @NotNull IoConsumer consumer) {
        final JSONObject msg = new JSONObject();
        msg.put("role", "user");
        msg.put("content", message);
        final JSONArray messages = new JSONArray();
        messages.add(msg);

        final JSONObject request = new JSONObject();
        request.put("model", this.model);
        request.put("messages", messages);
        request.put("stream", true);

        // The connection callback is empty, so no key or header is added.
        this.post(this.endpoint, request, connection -> {
        }, (BiFunction<String, Integer, String>) (responseBody, responseCode) -> responseBody.length() > 0 ? responseBody : null, reader -> {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Every line is parsed as JSON; unlike the "data: " client, there is no prefix
                // check.
                final JSONObject chunk = parseJson(line);
                final Boolean done = JsonHttpClient.getValueAt(chunk, "done", Boolean.class);
                // The break comes before the content is read, so any content in the final "done"
                // object is not passed on.
                if (Boolean.TRUE.equals(done)) {
                    break;
                }
                // For {"message":{"content":"Hi"},"done":false}, the consumer receives "Hi". The
                // content is read with requireValue, so it is expected to be present in every
                // chunk that is not done.
                final String answer = JsonHttpClient.requireValue(chunk, "message/content", String.class);
                consumer.accept(answer);
            }
        });
    }
}
