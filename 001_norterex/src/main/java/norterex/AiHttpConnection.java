/*
 * Base for AI back ends that send a JSON body by HTTP POST and read the reply. post opens the
 * connection, lets the subclass add headers, writes the request and hands the response to a
 * caller-supplied reader step. All of this happens inside one AiLogSink stream, which records the
 * URL, the sorted request properties, the sent and received bodies and any error. Subclasses
 * implement send and can turn a reply into a JSONObject with parseJson.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

abstract class AiHttpConnection {
    private static final Logger2 log = Log.getLogger("norterex.ai.connection");

    @NotNull
    private final AiLogSink sink;

    protected AiHttpConnection(@NotNull AiLogSink sink) {
        this.sink = sink;
    }

    /**
     * IOExceptions thrown inside the lambda leave post without a throws clause, because
     * AiLogSink.withStream is annotated with SneakyThrows; callers still receive them.
     */
    protected final void post(@NotNull URI url, @NotNull JSONObject data, @NotNull IoConsumer<HttpURLConnection> setupSteps, @NotNull BiFunction<String, Integer, String> errorParser, @NotNull IoConsumer<BufferedReader> receiveSteps) {
        this.sink.withStream(
                output -> {
                    String body = data.toJSONString();
                    HttpURLConnection con = null;
                    try {
                        con = (HttpURLConnection) url.toURL().openConnection();
                        con.setRequestMethod("POST");
                        con.setDoOutput(true);
                        con.setRequestProperty("Content-Type", "application/json");
                        // setupSteps runs after the content type is set, so it can add headers.
                        // The timeouts are set afterwards, at 300000 ms or five minutes each, and
                        // replace any that setupSteps set.
                        setupSteps.accept(con);
                        con.setConnectTimeout(300000);
                        con.setReadTimeout(300000);
                        output.write("URL\n".getBytes(StandardCharsets.UTF_8));
                        output.write(url.toString().getBytes(StandardCharsets.UTF_8));
                        output.write("\n\n".getBytes(StandardCharsets.UTF_8));
                        output.write("PROPERTIES\n".getBytes(StandardCharsets.UTF_8));
                        // Request properties must be read before the connection is made, because
                        // HttpURLConnection refuses getRequestProperties once connected; that is
                        // why this logging comes before the body is sent.
                        Map<String, List<String>> properties = con.getRequestProperties();
                        for (String key : CollectionUtils.sortedNaturalCopy(properties.keySet())) {
                            output.write((key + ": " + properties.get(key)).getBytes(StandardCharsets.UTF_8));
                            output.write("\n".getBytes(StandardCharsets.UTF_8));
                        }
                        output.write("\n".getBytes(StandardCharsets.UTF_8));
                        output.write("SEND\n".getBytes(StandardCharsets.UTF_8));
                        // request and response bodies are copied to the log stream as they pass
                        try (OutputStream printOut = new TeeOutputStream(con.getOutputStream(), output)) {
                            printOut.write(body.getBytes(StandardCharsets.UTF_8));
                            printOut.flush();
                        }
                        int responseCode = con.getResponseCode();
                        // Any status other than 200, including other 2xx codes, goes to the error
                        // handling below.
                        if (responseCode != 200) {
                            throw new IOException("HTTP error " + responseCode);
                        }
                        output.write("\n\nRECEIVE\n".getBytes(StandardCharsets.UTF_8));
                        // receiveSteps reads the body as UTF-8 while the tee copies what it reads
                        // into the log, and the reader is closed once receiveSteps returns.
                        try (BufferedReader in = new BufferedReader(new InputStreamReader(new TeeInputStream(con.getInputStream(), output), StandardCharsets.UTF_8))) {
                            receiveSteps.accept(in);
                        }
                    } catch (IOException e) {
                        // The error message is chosen in this order: errorParser applied to the
                        // error body and status code, then the raw body if it is non-empty and
                        // does not start with <html>, then the exception's own message. For
                        // example, a 401 whose body is {"x":1} and which the parser returns null
                        // for becomes the message {"x":1}.
                        String jsonResponse = null;
                        String errorMessage = null;
                        if (con != null) {
                            InputStream inputStream = con.getErrorStream();
                            if (inputStream != null) {
                                int responseCode = con.getResponseCode();
                                jsonResponse = new String(FileUtils2.readAllBytes(inputStream), StandardCharsets.UTF_8);
                                errorMessage = errorParser.apply(jsonResponse, responseCode);
                                if (errorMessage == null && !jsonResponse.isEmpty() && !jsonResponse.startsWith("<html>")) {
                                    errorMessage = jsonResponse;
                                }
                            }
                        }
                        if (errorMessage == null) {
                            errorMessage = e.getMessage();
                        }
                        // The failure is logged, copied with its stack trace into the log stream,
                        // and rethrown with the chosen message and the original cause.
                        log.error(errorMessage, e);
                        output.write(("\n\nERROR\n" + (jsonResponse != null ? jsonResponse + "\n" : "")).getBytes(StandardCharsets.UTF_8));
                        e.printStackTrace(new PrintStream(output, true, StandardCharsets.UTF_8));
                        throw new IOException(errorMessage, e);
                    } finally {
                        // Disconnect runs on both success and failure, so the connection is
                        // released either way.
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                }
        );
    }

    public abstract void send(@NotNull String prompt, @NotNull IoConsumer<String> responseHandler) throws IOException, CancelledException4;

    /**
     * Both a non-object JSON value and a parse error surface as IOException.
     */
    protected final JSONObject parseJson(String jsonResponse) throws IOException {
        JSONObject json;
        try {
            Object response = new JSONParser().parse(jsonResponse);
            if (!(response instanceof JSONObject)) {
                throw new IOException("Unexpected response (JSON expected)");
            }

            json = (JSONObject) response;
        } catch (ParseException e) {
            throw new IOException(e);
        }
        return json;
    }
}
