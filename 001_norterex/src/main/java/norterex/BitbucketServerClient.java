/*
 * Wraps a Bitbucket Server REST API behind path-relative get, post, put and delete calls and a
 * paging loop. Every call builds a fresh BitbucketServerErrorHandler through createClient, which
 * first builds connection settings from the server config, the credentials and an optional PKCS#12
 * key manager, so no request object is shared between calls. The read, write and authentication
 * charsets are resolved once from properties when the class loads and are shared by all instances.
 * Paths are appended to a base URL that the constructor guarantees ends in a slash.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.StringProperty;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.Iterator;

import javax.net.ssl.X509KeyManager;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class BitbucketServerClient {
    private static final StringProperty fingerprintProp = new BitbucketServerFingerprintProp();
    private static final IntegerProperty perPageLimitProp = new PerPageLimitProp();

    /**
     * Shared by every client and set once in the static initializer from the three encoding
     * properties.
     */
    private final static Charset readCharset;
    private final static Charset writeCharset;
    private final static Charset authCharset;

    static {
        final String readEncoding = new ReadEncodingProp().getNonNullValue();
        final String writeEncoding = new WriteEncodingProp().getNonNullValue();
        final String authEncoding = new AuthEncodingProp().getNonNullValue();
        readCharset = JsonHttpClient.parseCharset(readEncoding);
        writeCharset = JsonHttpClient.parseCharset(writeEncoding);
        authCharset = JsonHttpClient.parseCharset(authEncoding);
    }

    private final BitbucketServerConfig serverConfig;
    private final String userName;
    private final String password;
    private final UrlOpener urlOpener;
    private final String baseUrl;
    private final FingerprintStore proxySettings;
    private final ShellScope requestOptions;

    public BitbucketServerClient(@NotNull final BitbucketServerConfig serverConfig,
                                 @NotNull final String userName,
                                 @NotNull final String password,
                                 @NotNull final UrlOpener urlOpener,
                                 @NotNull final FingerprintStore proxySettings,
                                 @NotNull final ShellScope requestOptions) {
        this.serverConfig = serverConfig;
        this.userName = userName;
        this.password = password;
        this.urlOpener = urlOpener;
        this.proxySettings = proxySettings;
        this.requestOptions = requestOptions;

        String baseUrl = serverConfig.getApiUrl().toString();
        // Normalising to a trailing slash lets callers pass paths without a leading slash, so a
        // base of ".../rest" plus "api/projects" gives ".../rest/api/projects".
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        this.baseUrl = baseUrl;
    }

    public String getUserName() {
        return userName;
    }

    public Object get(@NotNull final String path, @Nullable final Class type) throws IOException, JsonCancelledException {
        // type may be null and is passed through to get2 unchanged.
        return createClient().get2(baseUrl + path, type);
    }

    public Object post(@NotNull final String path, @NotNull final Class type, @NotNull final JSONObject body) throws IOException, JsonCancelledException {
        return createClient().post(baseUrl + path, type, body);
    }

    public Object put(@NotNull final String path, @NotNull final Class type, @NotNull final JSONObject body) throws IOException, JsonCancelledException {
        return createClient().put(baseUrl + path, type, body);
    }

    public void delete(@NotNull final String path) throws IOException, JsonCancelledException {
        createClient().delete(baseUrl + path);
    }

    // Requests page after page until the server no longer reports a next page start.
    @SneakyThrows
    public void fetchAllPages(@NotNull final String path, @NotNull final JsonHandler handler) throws PageLimitException {
        // A limit of 0 sends no limit parameter, leaving the page size to the server.
        final int perPageLimit = perPageLimitProp.getValue();
        int nextRequestStart = 0;
        // i counts the pages requested; once it passes handler.getPriority() the loop throws
        // PageLimitException, so a value of 3 allows pages 1 to 3 and throws before a fourth is
        // requested.
        for (int i = 1; ; i++) {
            if (i > handler.getPriority()) {
                throw new PageLimitException();
            }
            // Uses & when the path already has a query, so "repos?name=x" becomes
            // "repos?name=x&start=0" on the first page.
            String newPath = path + (path.contains("?") ? "&" : "?") + "start=" + nextRequestStart;
            if (perPageLimit != 0) {
                newPath += "&limit=" + perPageLimit;
            }

            final JSONObject page = (JSONObject) createClient().get2(baseUrl + newPath, JSONObject.class);

            final JSONArray pageArray = BaseHttpRequest.requireValue(page, "values", JSONArray.class);
            // Each element of values is cast to JSONObject before it reaches the handler, so a
            // non-object element raises ClassCastException.
            for (final Iterator iterator = pageArray.iterator(); iterator.hasNext(); ) {
                final JSONObject result = (JSONObject) iterator.next();
                handler.handle(result);
            }
            handler.close();

            // A missing nextPageStart ends paging; otherwise its value becomes the next start, so
            // a page reporting nextPageStart 25 leads to a request with start=25.
            final Long nextPageStart = BaseHttpRequest.getValueAt(page, "nextPageStart", Long.class);
            if (nextPageStart == null) {
                return;
            }

            nextRequestStart = nextPageStart.intValue();
        }
    }

    @NotNull
    public UrlScheme getServerSettings() {
        final UrlScheme serverSettings = serverConfig.getCredentials();
        return serverSettings;
    }

    @NotNull
    private BaseHttpRequest createClient() {
        // Connection settings, including any key manager loaded from the PKCS#12 file, are rebuilt
        // on every request rather than cached.
        final CredentialProvider connectionSettings = createConnectionSettings(serverConfig, userName, password, proxySettings, requestOptions);
        return new BitbucketServerErrorHandler(this, readCharset, writeCharset, authCharset, connectionSettings, urlOpener);
    }

    @NotNull
    private static CredentialProvider createConnectionSettings(final BitbucketServerConfig serverConfig,
                                                               final String userName,
                                                               final String password,
                                                               final FingerprintStore proxySettings,
                                                               final ShellScope requestOptions) {
        // Stays null when the config has no local path, so no client key manager is supplied.
        X509KeyManager keyManager = null;
        final Path localPath = serverConfig.getLocalPath();
        if (localPath != null) {
            keyManager = Pkcs12KeyManager.fromPkcs12(localPath, serverConfig.getLabel());
        }

        final String defaultFingerprint = StringUtils.emptyToNull(fingerprintProp.getValue());
        return new BitbucketServerConnectionSettings(userName, password, defaultFingerprint, proxySettings, requestOptions, keyManager);
    }
}
