package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * A JSON client that sends the credentials of its CredentialProvider with every request; the same
 * provider serves the TLS settings. When the server answers 401, the provider decides whether the
 * request is sent again.
 */
class AuthenticatingRequest extends BaseHttpRequest {
    @NotNull
    private final Charset authCharset;
    @NotNull
    private final CredentialProvider credentials;

    AuthenticatingRequest(@Nullable Charset readCharset, @Nullable Charset writeCharset, @NotNull Charset authCharset,
                          @NotNull CredentialProvider credentials, @NotNull UrlOpener opener, String... acceptHeaders) {
        super(readCharset, writeCharset, credentials, opener, acceptHeaders);
        this.authCharset = authCharset;
        this.credentials = credentials;
    }

    /**
     * Asks the provider for the credentials of url, which may prompt the user; a cancelled prompt
     * throws JsonCancelledException.
     */
    @Override
    @SneakyThrows
    protected void prepareRequest(@NotNull String url, @NotNull HttpRequestHeaders headers) {
        final Credential credential = this.credentials.getCredential(url);
        headers.addHeader("Authorization", credential.getAuthorizationHeader(this.authCharset));
    }

    @Override
    protected boolean shouldRetry(@NotNull String url, @NotNull HttpClientExchange exchange, @NotNull IOException e, @Nullable JSONObject error) throws IOException {
        if (exchange.getStatusCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
            return false;
        }
        return this.credentials.requestRetry(url, e.getMessage());
    }
}
