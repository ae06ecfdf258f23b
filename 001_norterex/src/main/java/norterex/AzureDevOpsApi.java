/*
 * Wraps Azure DevOps REST and OAuth calls. Static helpers work before any organization is chosen:
 * they exchange a JWT assertion for tokens, list organizations and read the user profile against
 * the vssps host. An instance is bound to one organization, and optionally one project. It builds
 * scoped URLs with the api-version query parameter and creates a fresh AzureRestClient for every
 * call. On any IOException, every instance call runs the optional failure callback and then
 * rethrows. Configuration read in the static initializer is fixed once the class loads.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.X509KeyManager;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class AzureDevOpsApi {
  private static final Logger2 log;
  private static final String clientSecret;
  public static final String appCallback;
  public static final String appId;
  public static final String scopes;
  private static final StringProperty apiVersion;
  @NotNull
  private final CaseInsensitiveKey instance;
  private final ProviderEndpoint credentials;
  private final AzureContext connection;
  private final UrlOpener connectionFactory;
  private final String projectBaseUrl;
  private final String orgBaseUrl;
  private final FingerprintStore proxySettings;
  private final ShellScope listener;
  /**
   * Run on every IOException from an instance request, before it is rethrown; null means no
   * callback.
   */
  @Nullable
  private final Runnable failureCallback;

  @SneakyThrows
  public static Pair requestTokens(@NotNull String assertion, @NotNull FingerprintStore proxySettings, @NotNull UrlOpener connectionFactory, @Nullable ShellScope listener) {
    JSONObject response = sendOAuthRequest(getTokenUrl(), buildTokenRequestBody("urn:ietf:params:oauth:grant-type:jwt-bearer", assertion), proxySettings, connectionFactory, listener);
    Object refreshToken = response.get("refresh_token");
    if (!(refreshToken instanceof String)) {
      throw new IOException("Invalid refresh_token type: '" + (refreshToken != null ? refreshToken.getClass() : "null") + "'");
    } else {
      Object accessToken = response.get("access_token");
      if (!(accessToken instanceof String)) {
        throw new IOException("Invalid access_token type: '" + (accessToken != null ? accessToken.getClass() : "null") + "'");
      } else {
        return new Pair((String)refreshToken, (String)accessToken);
      }
    }
  }

  @NotNull
  public static AzureContext createConnection(@NotNull ClientAccount settings, @NotNull FingerprintStore proxySettings, @NotNull UrlOpener connectionFactory, @Nullable ShellScope listener, @Nullable Runnable failureCallback) {
    AzureContext context = (AzureContext)(new AzureContextFactory(settings)).getValidToken(settings, proxySettings, connectionFactory, listener, failureCallback);
    return context;
  }

  /**
   * Each accounts entry yields one name: "acct/org" when both AccountName and OrganizationName are
   * present (e.g. "a" and "o" give "a/o"), otherwise whichever one is set. An entry with neither
   * is logged and skipped.
   */
  @NotNull
  public static List listOrganizations(@NotNull TokenSource tokenSource, @NotNull FingerprintStore proxySettings, @NotNull UrlOpener connectionFactory, @Nullable ShellScope listener) throws IOException, JsonCancelledException {
    ArrayList organizations = new ArrayList();
    // The no-op lambda stands in for the disconnect callback that createRestClient wires up,
    // because no AzureContext exists yet.
    Iterator accounts = ((JSONArray)(new AzureRestClient(tokenSource, createDefaultAuthenticator(proxySettings, listener), connectionFactory, () -> {
    })).get2(ResourceUri.append(AzureDevOpsConfig.vsspsHost, FsPath.fromPath("_apis/accounts")).toEncodedString(false), JSONArray.class)).iterator();

    while(accounts.hasNext()) {
      JSONObject account = (JSONObject)accounts.next();
      String organizationName = BaseHttpRequest.getValueAt(account, "OrganizationName", String.class);
      String accountName = BaseHttpRequest.getValueAt(account, "AccountName", String.class);
      if (organizationName == null && accountName == null) {
        log.warn("Neither account nor organization set");
      } else if (organizationName == null) {
        organizations.add(accountName);
      } else if (accountName == null) {
        organizations.add(organizationName);
      } else {
        organizations.add(accountName + "/" + organizationName);
      }
    }

    return organizations;
  }

  /**
   * Two GETs share one client: the profile supplies id and emailAddress, and the accounts list
   * supplies AccountName values. The HashSet collapses duplicate account names.
   */
  @NotNull
  public static CacheKey fetchUserProfile(@NotNull TokenSource tokenSource, @NotNull FingerprintStore proxySettings, @NotNull UrlOpener connectionFactory, @Nullable ShellScope listener) throws IOException, JsonCancelledException {
    AzureRestClient client = new AzureRestClient(tokenSource, createDefaultAuthenticator(proxySettings, listener), connectionFactory, () -> {
    });
    JSONObject profile = (JSONObject)client.get2(ResourceUri.append(AzureDevOpsConfig.vsspsHost, FsPath.fromPath("_apis/profile/profiles/me")).toEncodedString(false), JSONObject.class);
    String id = BaseHttpRequest.requireValue(profile, "id", String.class);
    String emailAddress = BaseHttpRequest.requireValue(profile, "emailAddress", String.class);
    Iterable accounts = (JSONArray)client.get2(ResourceUri.append(AzureDevOpsConfig.vsspsHost, FsPath.fromPath("_apis/accounts")).toEncodedString(false), JSONArray.class);
    HashSet accountNames = new HashSet();
    Iterator iterator = accounts.iterator();

    while(iterator.hasNext()) {
      JSONObject account = (JSONObject)iterator.next();
      accountNames.add(BaseHttpRequest.requireValue(account, "AccountName", String.class));
    }

    return new CacheKey(id, emailAddress, accountNames);
  }

  /**
   * Both base URLs are resolved once here. With a null project, projectBaseUrl resolves the same
   * location as orgBaseUrl; with instance "myorg" and project "p", it comes from
   * getApisLocation("myorg/p").
   */
  public AzureDevOpsApi(@NotNull CaseInsensitiveKey instance, @NotNull ProviderEndpoint credentials, @NotNull AzureContext connection, @Nullable String project, @NotNull UrlOpener connectionFactory, @NotNull FingerprintStore proxySettings, @NotNull ShellScope listener, @Nullable Runnable failureCallback) {
    this.instance = instance;
    this.credentials = credentials;
    this.connection = connection;
    this.connectionFactory = connectionFactory;
    this.proxySettings = proxySettings;
    this.listener = listener;
    this.failureCallback = failureCallback;
    this.projectBaseUrl = ensureTrailingSlash(credentials.getApisLocation(instance.getValue() + (project != null ? "/" + project : "")));
    this.orgBaseUrl = ensureTrailingSlash(credentials.getApisLocation(instance.getValue()));
  }

  @NotNull
  public ProviderEndpoint getCredentials() {
    ProviderEndpoint result = this.credentials;
    return result;
  }

  @NotNull
  public CaseInsensitiveKey getInstance() {
    CaseInsensitiveKey result = this.instance;
    return result;
  }

  /**
   * Returns a new instance that shares the connection, credentials and callbacks; this instance
   * keeps its own project.
   */
  public AzureDevOpsApi forProject(String project) {
    return new AzureDevOpsApi(this.instance, this.credentials, this.connection, project, this.connectionFactory, this.proxySettings, this.listener, this.failureCallback);
  }

  /**
   * Only IOException triggers the failure callback; JsonCancelledException passes straight
   * through.
   */
  @SneakyThrows
  public Object get(@NotNull ScopeKind scope, @NotNull String path, @Nullable Class resultClass) throws IOException, JsonCancelledException {
    try {
      return this.createRestClient().get2(this.buildUrl(scope, path), resultClass);
    } catch (IOException ex) {
      if (this.failureCallback != null) {
        this.failureCallback.run();
      }

      throw ex;
    }
  }

  @SneakyThrows
  public Object post(@NotNull ScopeKind scope, @NotNull String path, @NotNull Class resultClass, @NotNull JSONObject body) throws IOException, JsonCancelledException {
    try {
      return this.createRestClient().post(this.buildUrl(scope, path), resultClass, body);
    } catch (IOException ex) {
      if (this.failureCallback != null) {
        this.failureCallback.run();
      }

      throw ex;
    }
  }

  /**
   * Despite the method name, the request goes out through the client's patch method.
   */
  @SneakyThrows
  public Object put(@NotNull ScopeKind scope, @NotNull String path, @NotNull Class resultClass, @NotNull JSONObject body) throws IOException, JsonCancelledException {
    try {
      return this.createRestClient().patch(this.buildUrl(scope, path), resultClass, body);
    } catch (IOException ex) {
      if (this.failureCallback != null) {
        this.failureCallback.run();
      }

      throw ex;
    }
  }

  public void delete(@NotNull ScopeKind scope, @NotNull String path) throws IOException, JsonCancelledException {
    try {
      this.createRestClient().delete(this.buildUrl(scope, path));
    } catch (IOException ex) {
      if (this.failureCallback != null) {
        this.failureCallback.run();
      }

      throw ex;
    }
  }

  /**
   * Invokes the handler for each entry of the response's "value" array and calls handler.close()
   * after each page. The loop allows pages 0 through handler.getPriority(); if every page is full,
   * it throws PageLimitException.
   */
  public void readAllPages(@NotNull ScopeKind scope, @NotNull String path, boolean paged, @NotNull JsonHandler handler) throws IOException, JsonCancelledException {
    try {
      String baseUrl = this.buildUrl(scope, path);

      // Pages hold 50 entries; a page with fewer entries is the last one.
      for(int page = 0; page <= handler.getPriority(); ++page) {
        // buildUrl always leaves a query string, so "&" is a valid join. Page 2, for example, adds
        // "&$top=50&$skip=100".
        String pageUrl = paged ? baseUrl + "&$top=50&$skip=" + page * 50 : baseUrl;
        JSONObject result = (JSONObject)this.createRestClient().get2(pageUrl, JSONObject.class);
        long count = BaseHttpRequest.requireValue(result, "count", Long.class);
        Iterator values = BaseHttpRequest.getValueAt(result, "value", JSONArray.class).iterator();

        while(values.hasNext()) {
          JSONObject value = (JSONObject)values.next();
          handler.handle(value);
        }

        handler.close();
        // A non-paged read stops after one request. A paged read stops when the reported count is
        // under 50; with 120 entries, pages 0 and 1 return 50 each, and page 2 returns 20 and ends
        // the loop.
        if (count < 50L || !paged) {
          return;
        }
      }

      throw new PageLimitException();
    } catch (IOException ex) {
      if (this.failureCallback != null) {
        this.failureCallback.run();
      }

      throw ex;
    }
  }

  @NotNull
  public UrlScheme getHostConfig() {
    UrlScheme result = this.credentials.getUrlScheme();
    return result;
  }

  /**
   * Picks the base by scope. Any scope other than project or org is treated as a programming
   * error.
   */
  @NotNull
  private String buildUrl(@NotNull ScopeKind scope, @NotNull String path) {
    String baseUrl;
    switch (scope) {
      case project:
        baseUrl = this.projectBaseUrl;
        break;
      case org:
        baseUrl = this.orgBaseUrl;
        break;
      default:
        throw new BugException(String.valueOf(scope));
    }

    // Adds api-version as a new query or an extra parameter. With the default value,
    // "wit/items?ids=1" becomes "<base>wit/items?ids=1&api-version=6.0" and "wit/items" becomes
    // "<base>wit/items?api-version=6.0". The path is joined directly after the slash-terminated
    // base.
    String url = baseUrl + path + (path.contains("?") ? "&" : "?") + "api-version=" + apiVersion.getNonNullValue();
    return url;
  }

  /**
   * A new authenticator and client are built for each request from the endpoint's fingerprint and
   * optional client key store. The client receives a callback that disconnects the shared
   * connection.
   */
  @NotNull
  private AzureRestClient createRestClient() {
    TlsProvider authenticator = createAuthenticator(this.credentials, this.credentials.getFingerprint(), this.proxySettings, this.listener);
    return new AzureRestClient(this.connection.getTokenSource(), authenticator, this.connectionFactory, () -> {
      this.connection.disconnect();
    });
  }

  /**
   * Form-encoded OAuth body. clientSecret, the assertion and appCallback are URL-encoded;
   * grantType is inserted exactly as passed in.
   */
  @NotNull
  static String buildTokenRequestBody(@NotNull String grantType, @NotNull String assertion) {
    String body = "client_assertion_type=urn:ietf:params:oauth:client-assertion-type:jwt-bearer&client_assertion=" + StringUtils.urlEncode(clientSecret) + "&grant_type=" + grantType + "&assertion=" + StringUtils.urlEncode(assertion) + "&redirect_uri=" + StringUtils.urlEncode(appCallback);
    return body;
  }

  /**
   * POSTs the form body as UTF-8 and returns the response only if it parses as a top-level JSON
   * object. If reading the response fails, the error stream text (when readable) and the HTTP
   * status are wrapped in a JsonIoException. A JSON parse error becomes an IOException.
   */
  @SneakyThrows
  static JSONObject sendOAuthRequest(@NotNull URL url, @NotNull String body, @NotNull FingerprintStore proxySettings, @NotNull UrlOpener connectionFactory, @Nullable ShellScope listener) {
    log.info("Sending OAuth request " + url);
    HttpURLConnection connection = (HttpURLConnection)connectionFactory.openConnection(url);
    JsonHttpClient.configureSsl(connection, createDefaultAuthenticator(proxySettings, listener), url.toString(), new BooleanFlag(), new BooleanFlag());
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    connection.setDoInput(true);
    connection.setDoOutput(true);
    connection.setRequestMethod("POST");
    // try-with-resources closes the request stream before the response is read.
    try (OutputStream output = connection.getOutputStream()) {
      FileUtils2.copyStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), output);
    }

    ByteArrayOutputStream response = new ByteArrayOutputStream();

    try {
      FileUtils2.copyStream(FileUtils2.openInputStream(connection), response);
    } catch (IOException ex) {
      String errorText = null;

      try {
        InputStream errorStream = connection.getErrorStream();
        if (errorStream != null) {
          errorText = new String(FileUtils2.readAllBytes(errorStream), StandardCharsets.UTF_8);
        }
      } catch (IOException ignored) {
        // the error body is optional
      }

      throw new JsonIoException(errorText, ex, connection.getResponseCode());
    }

    JSONParser parser = new JSONParser();

    Object parsed;
    try {
      parsed = parser.parse(new StringReader(response.toString(StandardCharsets.UTF_8)));
    } catch (ParseException ex) {
      throw new IOException(ex);
    }

    if (parsed instanceof JSONObject) {
      return (JSONObject)parsed;
    } else {
      throw new IOException("Invalid response type: '" + parsed.getClass() + "'");
    }
  }

  /**
   * Guarantees a trailing "/" so that buildUrl can append a relative path: ".../_apis" becomes
   * ".../_apis/", while ".../_apis/" is left unchanged.
   */
  private static String ensureTrailingSlash(ResourceUri uri) {
    String result = uri.toString();
    if (!result.endsWith("/")) {
      result = result + "/";
    }

    return result;
  }

  /**
   * The token endpoint is "oauth2/token" under the vssps host.
   */
  static URL getTokenUrl() throws MalformedURLException {
    return URI.create(ResourceUri.append(AzureDevOpsConfig.vsspsHost, FsPath.fromPath("oauth2/token")).toEncodedString(false)).toURL();
  }

  /**
   * A client key manager is loaded from the endpoint's PKCS12 file, using the endpoint label, only
   * when the endpoint has a path; otherwise the key manager is null.
   */
  @NotNull
  private static TlsProvider createAuthenticator(@NotNull ProviderEndpoint endpoint, @Nullable String fingerprint, FingerprintStore proxySettings, ShellScope listener) {
    Path keyStorePath = endpoint.getPath();
    X509KeyManager keyManager = null;
    if (keyStorePath != null) {
      keyManager = Pkcs12KeyManager.fromPkcs12(keyStorePath, endpoint.getLabel());
    }

    return new AzureTrustSettings(fingerprint, proxySettings, listener, keyManager);
  }

  /**
   * Used by the static calls, which carry no endpoint fingerprint or client key.
   */
  @NotNull
  private static TlsProvider createDefaultAuthenticator(FingerprintStore proxySettings, @Nullable ShellScope listener) {
    return new PinnedTrustSettings(proxySettings, listener);
  }

  static {
    log = Log.getLogger("norterex.azure");
    appCallback = (String) Assertions.requireNotNull((Object) SystemProperties.getString("azure.oauth.appCallback", "https://www.vendor.example/scm/azuredevops-callback"));
    appId = (String) Assertions.requireNotNull((Object) SystemProperties.getString("azure.oauth.appId", "AZURE_APP_ID_PLACEHOLDER"));
    clientSecret = (String) Assertions.requireNotNull((Object) SystemProperties.getString("azure.oauth.clientSecret", StringUtils.decodeShifted("`uG.dXBkRmEGS/PiMEMl]C`gNiKUX~D-KgHsJpj5_?F4Hm:RgqI2KS0fO5DxNCmHR2yIZLj1J1UfWlEe]uG7-ezLmeRMfMhI5PWo-VAKxMj27RRM0JSQ6\\ZUoKACvMz26R-BfXSc4[pUsKQ?hLDLmg-gfMhI4QZMuVDHjOT3l^eIvJSQ3OpMoKTHgMz25SO=/LyEx\\WM+JwKhLDLx]R-i_VQjQlNgIAW0YnK|]d,tKic5NW]rITKsOUe7Rt,wKFI3PJ]+VTG1MEOlP>Fma2MjQlNc_E?tdoP3f-pi`h53c[R,UTvydIXneR4rW19uKl{dUUTjIkql]S>tJmZ{fJ=mVT2tdnn}hRBpa2R2\\JpqHjLubTKvMh1fXhI7OW]sJgW1OUe4QNsfXWhxKmssJwa/NEO5QOQudP.V|z{mJkf7akwxh/em/VbJFwEj-0Lxhnnot`AGV2GP{QU-]qu^7d|peqqpd/1rjUS>otnAOgi:gc/*OajqU3N,AkKjbFz\\YtsbuKzTtd<ORUL6En4UfHR2D@yV9RW`k50jpoRsRHjca7aFz35cS`jEqwvwYcIU1maV;mH-kljQhY8Q7N/r0`2kaP7ugja4HQVMt3/Lp@65mm]aH4trIw9ZP?hgaAydaeO@k^DUKRzl1EBP5/zsHUNc]2APZGg0NjaHLN7pn0:]iw3QY{Fze<1n0gZzL5\\jN2IG5zdZqaQPc8dg/NeTDjTQC`k}53J5buKUcbh<uVau0ceOIq_vUvvDi")));
    scopes = (String) Assertions.requireNotNull((Object) SystemProperties.getString("azure.oauth.scopes", ""));
    apiVersion = new AzureApiVersionProperty();
  }
}
