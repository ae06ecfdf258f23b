package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Iterator;

import javax.net.ssl.X509KeyManager;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Talks to the GitLab REST API (v4) of one GitLab site with the token of one session. Paths are
 * relative to the API URL, e.g. "projects/grp%2fproj/merge_requests".
 */
public class GitLabClient {
  private static final Logger2 log = Log.getLogger("norterex.gitlab");

  /**
   * OAuth application registered for gitlab.com.
   */
  private static final String CLIENT_ID = "YOUR_CLIENT_ID";
  private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
  private static final String SCOPES = "api";

  /**
   * Refreshed tokens are renewed this long before they expire.
   */
  private static final long EXPIRY_MARGIN_MS = 60 * 1000;

  private final GitLabConfig config;
  private final RepositorySession session;
  private final UrlOpener urlOpener;
  private final FingerprintStore fingerprintStore;
  private final ShellScope scope;
  @Nullable
  private final Integer perPage;

  /**
   * @param perPage page size requested by fetchAllPages; null leaves it to the server
   */
  public GitLabClient(@NotNull GitLabConfig config, @NotNull RepositorySession session, @NotNull UrlOpener urlOpener,
                      @NotNull FingerprintStore fingerprintStore, @Nullable ShellScope scope, @Nullable Integer perPage) {
    this.config = config;
    this.session = session;
    this.urlOpener = urlOpener;
    this.fingerprintStore = fingerprintStore;
    this.scope = scope;
    this.perPage = perPage;
  }

  /**
   * A manually entered access token is used as it is. Otherwise the account's refresh token is
   * traded for an access token, which is cached per account until shortly before it expires; the
   * new refresh token is stored in the account and onAccountChanged is run.
   */
  @NotNull
  public static RepositorySession createClient(@NotNull GitLabAccount account, @NotNull FingerprintStore fingerprintStore,
                                               @NotNull HasLicenseType licenseType, @NotNull UrlOpener urlOpener,
                                               @Nullable ShellScope scope, @Nullable Runnable onAccountChanged) throws GitException {
    // A manually entered token bypasses caching and refreshing; it is passed with flag true, while
    // cached and refreshed tokens get false.
    String manualToken = account.randomId();
    if (manualToken != null) {
      return new RepositorySession(new TokenSource(manualToken, true), account);
    }

    CachedToken cached = account.getClient();
    // The margin keeps a token from expiring during the requests that follow.
    if (cached != null && cached.getExpiresAt() - EXPIRY_MARGIN_MS > System.currentTimeMillis()) {
      return new RepositorySession(new TokenSource(cached.getToken(), false), account);
    }

    String refreshToken = account.getRefreshToken();
    // Without a refresh token no new access token can be obtained.
    if (refreshToken == null) {
      throw new GitException("No GitLab access token configured.");
    }

    GitLabConfig config = GitLabConfiguration.createClient(account, licenseType);
    OAuthTokens tokens;
    try {
      // The refresh token goes into a form-encoded body, so it is URL-encoded.
      tokens = OAuthTokens.parse(requestToken(config, "grant_type=refresh_token&refresh_token=" + StringUtils.urlEncode(refreshToken),
                                              fingerprintStore, urlOpener, scope));
    }
    catch (IOException e) {
      throw new GitException("Failed to refresh the GitLab access token: " + e.getMessage());
    }

    // The account is updated before onAccountChanged runs, so the callback sees the new tokens. A
    // response without refresh_token stores null here.
    account.setRefreshToken(tokens.refreshToken);
    account.putClient(new CachedToken(tokens.accessToken, tokens.expiresAt));
    if (onAccountChanged != null) {
      onAccountChanged.run();
    }
    return new RepositorySession(new TokenSource(tokens.accessToken, false), account);
  }

  /**
   * The authorize URL of gitlab.com's OAuth application; the browser is sent back to the local
   * port with the code.
   */
  @NotNull
  public static String buildAuthorizeUrl(int port) {
    // The redirect_uri must be identical to the one exchangeCode sends; OAuth rejects the code
    // otherwise, so both use redirectUri.
    return StringUtils.ensureTrailing(GitLabConfig.DEFAULT_URL.toString(), '/') + "oauth/authorize" +
           "?client_id=" + CLIENT_ID +
           "&redirect_uri=" + StringUtils.urlEncode(redirectUri(port)) +
           "&response_type=code" +
           "&scope=" + SCOPES;
  }

  /**
   * Trades the code returned to the local port for the tokens.
   */
  @NotNull
  public static OAuthTokens exchangeCode(@NotNull String code, int port, @NotNull GitLabConfig config,
                                         @NotNull FingerprintStore fingerprintStore, @NotNull UrlOpener urlOpener,
                                         @Nullable ShellScope scope) throws IOException {
    JSONObject response = requestToken(config, "grant_type=authorization_code&code=" + StringUtils.urlEncode(code) +
                                               "&redirect_uri=" + StringUtils.urlEncode(redirectUri(port)),
                                       fingerprintStore, urlOpener, scope);
    return OAuthTokens.parse(response);
  }

  @NotNull
  public UrlScheme getHttpConfig() {
    return config.getHttpConfig();
  }

  @SneakyThrows
  public <T> T get(@NotNull String path, @Nullable Class<T> type) {
    // Unchecked cast: type only guides the REST client, and a null type is passed on as is.
    return (T) createRestClient().get2(apiUrl(path), type);
  }

  @SneakyThrows
  public Object post(@NotNull String path, @NotNull Class<?> type, @NotNull JSONObject body) {
    return createRestClient().post(apiUrl(path), type, body);
  }

  @SneakyThrows
  public Object put(@NotNull String path, @NotNull Class<?> type, @NotNull JSONObject body) {
    return createRestClient().put(apiUrl(path), type, body);
  }

  @SneakyThrows
  public void delete(@NotNull String path) throws IOException {
    createRestClient().delete(apiUrl(path));
  }

  /**
   * Requests page after page and hands each element to the handler, until the server reports no
   * next page. Reading more pages than the handler's priority throws PageLimitException.
   */
  @SneakyThrows
  public void fetchAllPages(@NotNull String path, @NotNull JsonHandler handler) {
    // Pages count from 1. With priority 3, pages 1 to 3 are read and needing page 4 throws.
    for (int page = 1; ; page++) {
      if (page > handler.getPriority()) {
        throw new PageLimitException();
      }

      // The query separator depends on the path, e.g. "merge_requests?state=opened" gets
      // "&page=2", plain "merge_requests" gets "?page=2".
      String pagePath = path + (path.contains("?") ? "&" : "?") + "page=" + page;
      if (perPage != null) {
        pagePath += "&per_page=" + perPage;
      }

      JSONArray elements = (JSONArray) createRestClient().get2(apiUrl(pagePath), JSONArray.class);
      for (Iterator iterator = elements.iterator(); iterator.hasNext(); ) {
        handler.handle((JSONObject) iterator.next());
      }
      // close is called after every page, not once at the end.
      handler.close();

      // GitLab returns fewer elements than requested only on the last page.
      if (elements.isEmpty() || (perPage != null && elements.size() < perPage)) {
        return;
      }
    }
  }

  @NotNull
  private String apiUrl(@NotNull String path) {
    // A path starting with '/' would produce a double slash after the API URL.
    return StringUtils.ensureTrailing(config.getApiUrl().toString(), '/') + path;
  }

  @NotNull
  private GitLabRestClient createRestClient() {
    return new GitLabRestClient(session, createSslConfig(config, fingerprintStore, scope), urlOpener);
  }

  @NotNull
  private static SslClientConfig createSslConfig(@NotNull GitLabConfig config, @NotNull FingerprintStore fingerprintStore,
                                                 @Nullable ShellScope scope) {
    X509KeyManager keyManager = null;
    Path keyPath = config.getKeyPath();
    if (keyPath != null) {
      // The key fingerprint field carries the passphrase of the client certificate.
      keyManager = Pkcs12KeyManager.fromPkcs12(keyPath, config.getKeyFingerprint());
    }
    return new SslClientConfig("", "", config.getKeyAlias(), fingerprintStore, scope, keyManager);
  }

  @NotNull
  private static String redirectUri(int port) {
    return "http://127.0.0.1:" + port + "/norterex/oauth";
  }

  /**
   * Posts a token request to the site's OAuth endpoint and returns its JSON answer.
   */
  @NotNull
  private static JSONObject requestToken(@NotNull GitLabConfig config, @NotNull String grant,
                                         @NotNull FingerprintStore fingerprintStore, @NotNull UrlOpener urlOpener,
                                         @Nullable ShellScope scope) throws IOException {
    // The token endpoint sits under the base URL, not under the API URL.
    String url = ResourceUri.append(config.getBaseUrl(), FsPath.fromPath("oauth/token")).toString();
    HttpURLConnection connection = (HttpURLConnection) urlOpener.openConnection(URI.create(url).toURL());
    JsonHttpClient.configureSsl(connection, createSslConfig(config, fingerprintStore, scope), url, new BooleanFlag(), new BooleanFlag());
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    connection.setRequestProperty("Accept", "application/json");
    connection.setDoInput(true);
    connection.setDoOutput(true);
    connection.setRequestMethod("POST");
    // The client credentials travel in the form body together with the grant.
    String body = grant + "&client_id=" + CLIENT_ID + "&client_secret=" + CLIENT_SECRET;
    try (OutputStream out = connection.getOutputStream()) {
      FileUtils2.copyStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), out);
    }

    ByteArrayOutputStream response = new ByteArrayOutputStream();
    FileUtils2.copyStream(FileUtils2.openInputStream(connection), response);
    String text = new String(response.toByteArray(), StandardCharsets.UTF_8);
    try {
      return (JSONObject) new JSONParser().parse(text);
    }
    catch (Exception e) {
      // The raw text is logged because the thrown message names only the URL.
      log.error("Unexpected token response: " + text, e);
      throw new IOException("Unexpected response from " + url);
    }
  }

  /**
   * The tokens of a successful OAuth token request.
   */
  public static final class OAuthTokens {
    public final String accessToken;
    public final String refreshToken;
    public final long expiresAt;

    private OAuthTokens(@NotNull String accessToken, @Nullable String refreshToken, long expiresAt) {
      this.accessToken = accessToken;
      this.refreshToken = refreshToken;
      this.expiresAt = expiresAt;
    }

    @NotNull
    private static OAuthTokens parse(@NotNull JSONObject response) throws IOException {
      // The error field is checked first, so a failed grant is reported with the server's code
      // rather than as a missing token.
      String error = JsonHttpClient.getValueAt(response, "error", String.class);
      if (error != null) {
        throw new IOException("Request failed: '" + error + "'");
      }
      String accessToken = JsonHttpClient.getValueAt(response, "access_token", String.class);
      if (accessToken == null) {
        throw new IOException("Unexpected response: 'access_token' expected.");
      }
      String refreshToken = JsonHttpClient.getValueAt(response, "refresh_token", String.class);
      Long expiresIn = JsonHttpClient.getValueAt(response, "expires_in", Long.class);
      // expires_in is in seconds, so 7200 gives now + 7,200,000 ms. Without it the token is
      // treated as never expiring.
      long expiresAt = expiresIn != null ? System.currentTimeMillis() + expiresIn * 1000 : Long.MAX_VALUE;
      return new OAuthTokens(accessToken, refreshToken, expiresAt);
    }
  }
}
