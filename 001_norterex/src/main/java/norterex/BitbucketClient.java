package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Talks to the REST API of bitbucket.org with the OAuth access token of one session. Paths are
 * relative to the API version given with each call, e.g. "repositories/owner/repo/pullrequests".
 */
public class BitbucketClient {
	private static final Logger2 log = Log.getLogger("norterex.bitbucket");

	/**
	 * The OAuth application that new accounts use.
	 */
	public static final BitbucketOAuthApp defaultApp = BitbucketOAuthApp.V2;

	private static String oauthUrl() {
		return StringUtils.ensureTrailing(BitbucketServer.siteUrl(), '/') + "site/oauth2/";
	}

	/**
	 * Access tokens are renewed this long before they expire.
	 */
	private static final long EXPIRY_MARGIN_MS = 60 * 1000;

	private final BitbucketServer server;
	private final BitbucketSession session;
	private final UrlOpener urlOpener;
	private final FingerprintStore fingerprintStore;
	private final ShellScope scope;
	@Nullable
	private final Runnable cleanup;

	/**
	 * @param cleanup run when the server rejects the session's token
	 */
	public BitbucketClient(@NotNull BitbucketServer server, @NotNull BitbucketSession session, @NotNull UrlOpener urlOpener,
	                       @NotNull FingerprintStore fingerprintStore, @Nullable ShellScope scope, @Nullable Runnable cleanup) {
		this.server = server;
		this.session = session;
		this.urlOpener = urlOpener;
		this.fingerprintStore = fingerprintStore;
		this.scope = scope;
		this.cleanup = cleanup;
	}

	/**
	 * Uses the account's cached access token while it is valid; otherwise trades the account's
	 * refresh token for a new one, stores the new tokens in the account and runs onAccountChanged.
	 */
	@NotNull
	@SneakyThrows
	public static BitbucketSession createSession(@NotNull BitbucketAccountEntry account, @NotNull FingerprintStore fingerprintStore,
	                                               @NotNull UrlOpener urlOpener, @Nullable ShellScope scope,
	                                               @Nullable Runnable onAccountChanged) {
		CachedToken cached = account.getCachedToken();
		if (cached != null && cached.getExpiresAt() - EXPIRY_MARGIN_MS > System.currentTimeMillis()) {
			return new BitbucketSession(cached.getToken(), account);
		}

		String refreshToken = account.getRefreshToken();
		if (refreshToken == null) {
			throw new GitException("Bitbucket credentials are not yet configured.");
		}

		BitbucketOAuthApp app = account.getClientType() != null ? account.getClientType() : defaultApp;
		JSONObject response = requestToken(app, "grant_type=refresh_token&refresh_token=" + StringUtils.urlEncode(refreshToken),
		                                   fingerprintStore, urlOpener, scope);
		String accessToken = JsonHttpClient.requireValue(response, "access_token", String.class);
		String newRefreshToken = JsonHttpClient.getValueAt(response, "refresh_token", String.class);
		Long expiresIn = JsonHttpClient.getValueAt(response, "expires_in", Long.class);
		if (newRefreshToken != null) {
			account.setRefreshToken(newRefreshToken);
		}
		account.setCachedToken(new CachedToken(accessToken, expiresIn != null ? System.currentTimeMillis() + expiresIn * 1000 : Long.MAX_VALUE));
		if (onAccountChanged != null) {
			onAccountChanged.run();
		}
		return new BitbucketSession(accessToken, account);
	}

	@NotNull
	public static String buildAuthorizeUrl(@NotNull BitbucketOAuthApp app, int port) {
		return oauthUrl() + "authorize?client_id=" + app.getClientId() +
		       "&response_type=code" +
		       "&redirect_uri=" + StringUtils.urlEncode(redirectUri(port));
	}

	/**
	 * Trades the code returned to the local port for the access token (first) and the refresh
	 * token (second) of the default application.
	 */
	@NotNull
	public static Pair<String, String> exchangeCode(@NotNull String code, int port, @NotNull FingerprintStore fingerprintStore,
	                                                @NotNull UrlOpener urlOpener, @Nullable ShellScope scope) throws IOException {
		JSONObject response = requestToken(defaultApp, "grant_type=authorization_code&code=" + StringUtils.urlEncode(code) +
		                                               "&redirect_uri=" + StringUtils.urlEncode(redirectUri(port)),
		                                   fingerprintStore, urlOpener, scope);
		return new Pair<>(JsonHttpClient.requireValue(response, "access_token", String.class),
		                  JsonHttpClient.requireValue(response, "refresh_token", String.class));
	}

	/**
	 * Sessions of the version 2 application use API version 2.0; the older one uses version 1.0.
	 */
	public boolean isAuthorized() {
		return session.getClientType() != BitbucketOAuthApp.V1;
	}

	@NotNull
	public BitbucketServer getHostInfo() {
		return server;
	}

	/**
	 * The scheme of the clone URLs to use.
	 */
	@NotNull
	public UrlScheme getConfiguration() {
		return server.getUrlScheme();
	}

	@SneakyThrows
	public Object get(@NotNull String path, @Nullable Class type, int apiVersion) throws IOException {
		return createRestClient().get2(apiUrl(path, apiVersion), type);
	}

	@SneakyThrows
	public Object post(@NotNull String path, @Nullable Class type, @NotNull JSONObject body, int apiVersion) {
		return createRestClient().post(apiUrl(path, apiVersion), type, body);
	}

	@SneakyThrows
	public Object put(@NotNull String path, @Nullable Class type, @NotNull JSONObject body, int apiVersion) {
		return createRestClient().put(apiUrl(path, apiVersion), type, body);
	}

	@SneakyThrows
	public void delete(@NotNull String path, int apiVersion) throws IOException {
		createRestClient().delete(apiUrl(path, apiVersion));
	}

	/**
	 * Hands every element of every page to the handler. Version 2.0 pages link to their next page;
	 * reading more pages than the handler's priority throws PageLimitException. Version 1.0
	 * answers with one array.
	 */
	@SneakyThrows
	public void fetchPages(@NotNull String path, @NotNull JsonHandler handler, int apiVersion, @Nullable Integer pageSize) throws PageLimitException {
		if (apiVersion == 1) {
			JSONArray elements = (JSONArray) createRestClient().get2(apiUrl(path, apiVersion), JSONArray.class);
			for (Iterator iterator = elements.iterator(); iterator.hasNext(); ) {
				handler.handle((JSONObject) iterator.next());
			}
			handler.close();
			return;
		}

		String url = apiUrl(path, apiVersion);
		if (pageSize != null) {
			url += (url.contains("?") ? "&" : "?") + "pagelen=" + pageSize;
		}
		for (int page = 1; url != null; page++) {
			if (page > handler.getPriority()) {
				throw new PageLimitException();
			}
			JSONObject response = (JSONObject) createRestClient().get2(url, JSONObject.class);
			JSONArray elements = JsonHttpClient.requireValue(response, "values", JSONArray.class);
			for (Iterator iterator = elements.iterator(); iterator.hasNext(); ) {
				handler.handle((JSONObject) iterator.next());
			}
			handler.close();
			url = JsonHttpClient.getValueAt(response, "next", String.class);
		}
	}

	@NotNull
	private String apiUrl(@NotNull String path, int apiVersion) {
		return StringUtils.ensureTrailing(server.getApiUrl().toString(), '/') + apiVersion + ".0/" + path;
	}

	@NotNull
	private BaseHttpRequest createRestClient() {
		return new BitbucketRequest(createSslConfig(fingerprintStore, scope), urlOpener, session, cleanup);
	}

	@NotNull
	private static SslClientConfig createSslConfig(@NotNull FingerprintStore fingerprintStore, @Nullable ShellScope scope) {
		return new SslClientConfig("", "", null, fingerprintStore, scope, null);
	}

	@NotNull
	private static String redirectUri(int port) {
		return "http://127.0.0.1:" + port + "/norterex/oauth";
	}

	@NotNull
	private static JSONObject requestToken(@NotNull BitbucketOAuthApp app, @NotNull String grant, @NotNull FingerprintStore fingerprintStore,
	                                       @NotNull UrlOpener urlOpener, @Nullable ShellScope scope) throws IOException {
		String url = oauthUrl() + "access_token";
		HttpURLConnection connection = (HttpURLConnection) urlOpener.openConnection(URI.create(url).toURL());
		JsonHttpClient.configureSsl(connection, createSslConfig(fingerprintStore, scope), url, new BooleanFlag(), new BooleanFlag());
		// The application authenticates with its id and secret as Basic credentials.
		connection.setRequestProperty("Authorization", "Basic " + StringUtils.normalizeNewlines(
				FileUtils2.encodeBase64((app.getClientId() + ":" + app.getClientSecret()).getBytes(StandardCharsets.UTF_8))).replace("\n", ""));
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		try (OutputStream out = connection.getOutputStream()) {
			FileUtils2.copyStream(new ByteArrayInputStream(grant.getBytes(StandardCharsets.UTF_8)), out);
		}

		ByteArrayOutputStream response = new ByteArrayOutputStream();
		FileUtils2.copyStream(FileUtils2.openInputStream(connection), response);
		String text = new String(response.toByteArray(), StandardCharsets.UTF_8);
		try {
			return (JSONObject) new JSONParser().parse(text);
		}
		catch (Exception e) {
			log.error("Unexpected token response: " + text, e);
			throw new IOException("Unexpected response from " + url);
		}
	}

	/**
	 * Sends the session's access token as Bearer token; a rejected token is dropped from the
	 * account's cache so the next session fetches a new one.
	 */
	private static final class BitbucketRequest extends BaseHttpRequest {
		private final BitbucketSession session;
		@Nullable
		private final Runnable cleanup;

		BitbucketRequest(@NotNull TlsProvider tlsProvider, @NotNull UrlOpener urlOpener, @NotNull BitbucketSession session,
		                 @Nullable Runnable cleanup) {
			super(StandardCharsets.UTF_8, StandardCharsets.UTF_8, tlsProvider, urlOpener, "application/json");
			this.session = session;
			this.cleanup = cleanup;
		}

		@Override
		protected void prepareRequest(@NotNull String url, @NotNull HttpRequestHeaders headers) {
			headers.addHeader("Authorization", "Bearer " + session.getName());
		}

		@Override
		protected boolean shouldRetry(@NotNull String url, @NotNull HttpClientExchange conn, @NotNull IOException e, @Nullable JSONObject error) throws IOException {
			if (conn.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				session.closeProvider();
				if (cleanup != null) {
					cleanup.run();
				}
			}
			return false;
		}
	}
}
