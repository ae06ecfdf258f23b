/*
 * Adapts the authenticating HTTP request to the JIRA REST API by turning error replies into
 * readable messages. extractErrorMessage reads the message from either the errorMessages array or
 * the errors object. onErrorResponse throws that message wrapped with the status code. shouldRetry
 * hands 400, 403 and 404 replies to the abort handler with that message, and leaves other codes to
 * the base retry logic.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class JiraRequest extends AuthenticatingRequest {
    /**
     * Abort handler asked through requestRetry on a 400, 403 or 404 reply; JiraClient passes its
     * credential provider here as well.
     */
    final CredentialProvider config;

    JiraRequest(JiraClient owner, Charset readCharset, Charset writeCharset, Charset authCharset, CredentialProvider credentialProvider, UrlOpener connectionFactory, String[] user, CredentialProvider abortHandler) {
        super(readCharset, writeCharset, authCharset, credentialProvider, connectionFactory, user);
        this.config = abortHandler;
    }

    @Override
    protected void onErrorResponse(int code, JSONObject response, IOException e) throws JsonIoException {
        String msg = this.extractErrorMessage(response);
        // With no message found the method returns without throwing.
        if (msg != null) {
            throw JsonIoException.wrap(msg, e, code);
        }
    }

    @Override
    protected boolean shouldRetry(@NotNull String url, @NotNull HttpClientExchange response, @NotNull IOException e, @Nullable JSONObject error) throws IOException {
        int responseCode = response.getStatusCode();
        // For example a 403 with errorMessages [No access] calls requestRetry(url, "HTTP response
        // code 403: No access") and returns true.
        if (responseCode != 404 && responseCode != 400 && responseCode != 403) {
            return super.shouldRetry(url, response, e, error);
        } else {
            String msg = error != null ? this.extractErrorMessage(error) : null;
            msg = "HTTP response code " + responseCode + (msg != null ? ": " + msg : "");
            this.config.requestRetry(url, msg);
            return true;
        }
    }

    @Nullable
    private String extractErrorMessage(JSONObject response) {
        // Only the first errorMessages entry is used, and only when it is a string; otherwise the
        // errors object is tried.
        Object arr = response.get("errorMessages");
        if (arr instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray)arr;
            if (jsonArray.size() > 0 && jsonArray.getFirst() instanceof String) {
                return (String)jsonArray.getFirst();
            }
        }

        Object val = JsonHttpClient.getValueAt(response, "errors", Object.class);
        if (val instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject)val;
            // Joins the string values of errors with newlines in the object's key iteration order,
            // which a HashMap-based JSONObject does not fix; an empty object or one without string
            // values gives null.
            StringBuilder text = new StringBuilder();
            Iterator keyIterator = jsonObj.keySet().iterator();

            while(keyIterator.hasNext()) {
                Object key = keyIterator.next();
                Object value = jsonObj.get(key);
                if (value instanceof String) {
                    if (text.length() > 0) {
                        text.append("\n");
                    }

                    text.append(value);
                }
            }

            String errors = text.toString();
            if (errors.length() > 0) {
                return errors;
            }
        }

        return null;
    }
}
