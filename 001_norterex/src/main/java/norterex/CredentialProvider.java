package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the credentials for HTTP requests together with the TLS settings, and decides whether a
 * request that the server rejected is sent again.
 */
public interface CredentialProvider extends TlsProvider {
    /**
     * Throws JsonCancelledException when the user cancels the credentials prompt.
     */
    @NotNull
    Credential getCredential(@NotNull String url) throws JsonCancelledException;

    /**
     * Called when the server rejected a request to url; message describes the failure. Returns
     * true to send the request again.
     */
    boolean requestRetry(@NotNull String url, @Nullable String message);
}
