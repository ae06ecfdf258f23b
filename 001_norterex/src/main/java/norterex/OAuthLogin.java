/*
 * Runs the two HTTP steps of a GitHub OAuth web login. buildAuthorizeUrl produces the authorize
 * address carrying the client id, a loopback redirect on the caller's port and the configured
 * scopes. requestAccessToken posts a received code with the client credentials and parses the
 * form-encoded reply into the access token and the granted scopes. Both take the base URL and
 * client data from the same GitHubOAuthConfig.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class OAuthLogin {
    /**
     * Read anew on every buildAuthorizeUrl call, so a changed scope setting applies to the next
     * login.
     */
    private static final StringProperty scopeProperty = new OAuthScopesProperty();

    // Parameter names are assembled from pieces instead of plain literals
    private static final String scopeKey = "sco" +
            new String("pe").substring(0, 2);
    private static final String scopesKey = "sco" +
            new String("pes").substring(0, 3);
    private static final String clientIdKey = "cli" +
            new String("ent_i").substring(0, 5) + "d";
    private static final String clientSecretKey = "clien" +
            new String("t_se").substring(0, 4) + "cret";

    public static String buildAuthorizeUrl(
            GitHubOAuthConfig config,
            int port
    )
    {
        StringBuilder rc = new StringBuilder();
        rc.append(StringUtils.ensureTrailing(config.getBaseUrl().toString(), '/'));
        rc.append("login/oauth/authorize?");
        rc.append(clientIdKey);
        rc.append("=");
        // The client id must be present, as requireNotNull demands; it is appended without URL
        // encoding.
        rc.append(Assertions.requireNotNull(config.getClientId()));
        rc.append("&redirect_uri=");
        rc.append("http://127.0.0.1:");
        rc.append(port);
        rc.append("/norterex/oauth");
        rc.append("&");
        rc.append(scopeKey);
        rc.append("=");
        // Scopes are joined with commas and no spaces; for example, the default setting comes out
        // as repo,user,workflow,gist,read:org, the same text it started as.
        boolean first = true;
        for (String scope : requestedScopes()) {
            if (!first) {
                rc.append(",");
            }
            rc.append(scope);
            first = false;
        }

        return rc.toString();
    }

    public static Pair<String, String> requestAccessToken(
            @NotNull String code,
            @NotNull GitHubOAuthConfig config,
            @NotNull FingerprintStore fingerprintStore,
            @NotNull UrlOpener connectionFactory,
            @NotNull ShellScope conflictHandler
    ) throws IOException {
        // The TLS config uses an empty login and password and a fixed expected certificate
        // fingerprint, not the configured one that GitHubApiClient uses.
        CredentialProvider crenentialProvider = GitHubApiClient.createSslConfig(
                config,
                "",
                "",
                "A0:C4:A7:46:00:ED:A7:2D:C0:BE:CB:9A:8C:B6:07:CA:58:EE:74:5E",
                fingerprintStore,
                conflictHandler);

        String url = ResourceUri.append(config.getBaseUrl(), FsPath.fromPath("login/oauth/access_token")).toString();
        HttpURLConnection connection = (HttpURLConnection) connectionFactory.openConnection(URI.create(url).toURL());
        JsonHttpClient.configureSsl(connection, crenentialProvider, url, new BooleanFlag(), new BooleanFlag());
        String clientId = Assertions.requireNotNull(config.getClientId());
        String clientSecret = Assertions.requireNotNull(config.getClientSecret());
        // The client id and secret are also sent as HTTP Basic credentials; line breaks from the
        // Base64 encoding are removed so the header stays on one line.
        connection.setRequestProperty("Authorization", "Basic " + StringUtils.normalizeNewlines(
                FileUtils2.encodeBase64((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8))).replace("\n", ""));
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            // The form body repeats the id and secret next to the code, none of them URL encoded.
            FileUtils2.copyStream(new ByteArrayInputStream((
                            clientIdKey + "=" + clientId + "&" +
                            clientSecretKey + "=" + clientSecret + "&" +
                            "code=" + code).getBytes(StandardCharsets.UTF_8)
                    ),
                    out
            );
        }

        ByteArrayOutputStream response = new ByteArrayOutputStream();
        FileUtils2.copyStream(FileUtils2.openInputStream(connection), response);

        String encodedResult = new String(response.toByteArray(), StandardCharsets.UTF_8);
        Map<String, String> properties = new HashMap<>();
        StringUtils.split(encodedResult, "&", false).forEach(property -> {
            // Each name=value pair is kept only when the split gives exactly two parts; for
            // example, a=b=c is dropped, and so is an empty value such as a=, since String.split
            // discards trailing empty strings.
            String[] nameToValue = property.split("=");
            if (nameToValue.length == 2) {
                properties.put(nameToValue[0], nameToValue[1]);
            }
        });

        // An error entry wins over everything else, even when an access token is also present.
        String errorValue = properties.get("error");
        if (errorValue != null) {
            throw new IOException("Request failed: '" + errorValue + "'");
        }

        String accessToken = properties.get("access_token");
        if (accessToken == null) {
            throw new IOException("Unexpected response: 'access_token' expected.");
        }

        String encodedScopes = properties.get("scope");
        if (encodedScopes == null) {
            throw new IOException("Unexpected response: 'scopes' expected.");
        }

        try {
            // Only the scopes are URL decoded, so repo%2Cuser becomes repo,user; the token is
            // returned as received.
            return new Pair<>(accessToken, URLDecoder.decode(encodedScopes, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new IOException("Unexpected response: 'scopes' has bad encoding.");
        }
    }

    @NotNull
    private static List<String> requestedScopes() {
        // The separator passed to split is comma plus space; the result feeds the scope list in
        // the authorize URL.
        final String scopes = scopeProperty.getNonNullValue();
        return StringUtils.split(scopes, ", ", false);
    }
}
