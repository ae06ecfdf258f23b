/*
 * Handles the browser redirect that reaches the local OAuth callback server. The query string is
 * parsed into a map from each decoded name to all of its decoded values. Then either the single
 * code goes to successConsumer together with the server port, or an error text goes to
 * errorConsumer. In both cases the browser receives an HTML page built from a bundled template.
 * Only IOException escapes handle; other throwables go to UncaughtErrorLogger.
 */
package norterex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

class OAuthCallbackHandler implements HttpHandler {
    final Consumer errorConsumer;
    final BiConsumer successConsumer;
    /**
     * Port the server listens on, handed to successConsumer together with the code.
     */
    final int port;

    OAuthCallbackHandler(Consumer errorConsumer, BiConsumer successConsumer, int port) {
        this.errorConsumer = errorConsumer;
        this.successConsumer = successConsumer;
        this.port = port;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI requestURI = exchange.getRequestURI();
        // Each pair splits at the first '=' only, and Arrays.copyOf pads it to length two. So
        // 'a=b=c' gives a -> 'b=c', and a bare 'flag' gives flag -> null. Repeated names collect
        // into one list, e.g. 'code=x&code=y' gives code -> [x, y].
        Map parameters = Pattern.compile("&").splitAsStream(requestURI.getQuery()).map((pair) -> {
            return Arrays.copyOf(pair.split("=", 2), 2);
        }).collect(Collectors.groupingBy((keyValue) -> {
            return OAuthLocalServer.decodeParameter(keyValue[0]);
        }, Collectors.mapping((keyValue) -> {
            return OAuthLocalServer.decodeParameter(keyValue[1]);
        }, Collectors.toList())));

        try {
            List codes = (List)parameters.get("code");
            // With no code parameter, a single error_description is passed on as is; none or
            // several fall back to a generic hint.
            if (codes == null) {
                List errorDescriptions = (List)parameters.get("error_description");
                if (errorDescriptions != null && errorDescriptions.size() == 1) {
                    this.reportError((String)errorDescriptions.getFirst(), this.errorConsumer, exchange);
                } else {
                    this.reportError("Does the browser show any hints?", this.errorConsumer, exchange);
                }

                return;
            }

            // Several codes, or a 'code' with no '=' and so a null value, count as an unexpected
            // response.
            String code = codes.size() != 1 ? null : (String)codes.getFirst();
            if (code == null) {
                this.reportError("Unexpected response from server.", this.errorConsumer, exchange);
                return;
            }

            // The success page is sent before successConsumer runs, so the browser gets its answer
            // while the token exchange is still pending.
            String successPage = this.buildSuccessPage();
            this.sendResponse(exchange, successPage);
            this.successConsumer.accept(code, this.port);
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            UncaughtErrorLogger.report(e);
        }

    }

    /**
     * Notifies the consumer first, then answers the browser with the failure page.
     */
    private void reportError(String s, Consumer consumer, HttpExchange exchange) throws IOException {
        consumer.accept(s);
        String errorPage = this.buildFailurePage(s);
        this.sendResponse(exchange, errorPage);
    }

    private void sendResponse(HttpExchange exchange, String s) throws IOException {
        byte[] answer = s.getBytes(StandardCharsets.UTF_8);
        // Status is 200 even for failure pages. The length is the UTF-8 byte count, not the
        // character count; for example, 'é' counts as two bytes.
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer);
        os.close();
    }

    @NotNull
    private String buildSuccessPage() throws IOException {
        // Fills the three placeholders of the shared template; the message contains HTML markup
        // and is inserted unescaped.
        String errorResource = this.loadResource("/html/oauth-callback.html")
            .replace("${titleMessage}", "Authorization Successful")
            .replace("${titleColor}", "green")
            .replace("${message}", "NorteRex has been authorized successfully.<br><br>You can now switch back to NorteRex and finish the setup there.");
        return errorResource;
    }

    @NotNull
    private String buildFailurePage(String s) throws IOException {
        String errorResource = this.loadResource("/html/oauth-callback.html")
            .replace("${titleMessage}", "Authorization Failed")
            .replace("${titleColor}", "red")
            .replace("${message}", "NorteRex failed to be authorized. Response from server:<br><br>\"" + escapeHtml(s) + "\"");
        return errorResource;
    }

    // The response text comes from the request and is embedded into the HTML page as plain text.
    private static String escapeHtml(String s) {
        // String.valueOf turns null into the text 'null'. '&' is replaced first so the entities
        // added afterwards are not escaped twice, e.g. '<a&b>' becomes '&lt;a&amp;b&gt;'.
        return String.valueOf(s)
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;");
    }

    @NotNull
    private String loadResource(String s) throws IOException {
        // The leading '/' makes the lookup relative to the classpath root instead of this class's
        // package.
        InputStream stream = Assertions.requireNotNull(this.getClass().getResourceAsStream(s));
        return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
}
