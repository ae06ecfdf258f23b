/*
 * Adds Bitbucket-specific error reporting to AuthenticatingRequest: when a response fails, the
 * JSON error body is inspected and, if it carries a readable message, a JsonIoException with that
 * message is thrown. Construction only forwards the charsets, connection settings, URL opener and
 * any extra headers to the superclass; the client argument is not stored.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class BitbucketServerErrorHandler extends AuthenticatingRequest {
    BitbucketServerErrorHandler(final BitbucketServerClient client,
                                final Charset responseCharset,
                                final Charset requestCharset,
                                final Charset authCharset,
                                final CredentialProvider connectionSettings,
                                final UrlOpener urlOpener,
                                final String... extraHeaders) {
        super(responseCharset, requestCharset, authCharset, connectionSettings, urlOpener, extraHeaders);
    }

    @Override
    protected void onErrorResponse(final int statusCode, final JSONObject error, final IOException ioException) throws JsonIoException {
        // The error response may carry an "errors" array; the message of its
        // first entry is reported.
        final Object errors = JsonHttpClient.getValueAt(error, "errors", Object.class);
        // Any shape other than an errors array whose first element is an object with a string
        // message makes this method return without throwing.
        if (errors == null) {
            return;
        }
        if (!(errors instanceof JSONArray)) {
            return;
        }
        final List errorList = (JSONArray) errors;

        final Object firstObj = errorList.getFirst();
        if (!(firstObj instanceof JSONObject)) {
            return;
        }
        final JSONObject firstError = (JSONObject) firstObj;
        final String message = JsonHttpClient.getValueAt(firstError, "message", String.class);
        if (message == null) {
            return;
        }

        // For a 404 body such as {"errors":[{"message":"Repository not found"}]}, the thrown
        // exception carries that message, the status 404 and the original IOException.
        throw JsonIoException.wrap(message, ioException, statusCode);
    }
}
