/*
 * Defines an operation that runs against a text sink under a flag, and builds the user-facing
 * message for a failed hosting provider call.
 */
package norterex;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;

public interface ProviderOperation {

    void execute(@NotNull TextSink sink, @NotNull Flag flag) throws CancelledException4;

    static String buildErrorMessage(@NotNull String label, Exception e) {
        StringBuilder sb = new StringBuilder();
        sb.append("Your NorteRex Hosting Provider configuration for ");
        sb.append(label);
        sb.append(" is probably invalid.");
        sb.append("\n\n");
        sb.append("Review your settings in the Preferences.");
        String message = e.getMessage();
        // Technical details are appended only when the exception has a message and is neither an
        // SSLException nor a JsonIoException with a 4xx code; for example, code 404 yields just
        // the generic advice, while code 500 adds the message.
        if (message == null) {
            return sb.toString();
        }
        if (e instanceof JsonIoException) {
            JsonIoException exception = (JsonIoException) e;
            int code = exception.getCode();
            if (code >= 400 && code < 500) {
                return sb.toString();
            }
        } else if (e instanceof SSLException) {
            return sb.toString();
        }
        sb.append("\n\nError details:\n\n");
        sb.append(message);
        return sb.toString();
    }
}
