/*
 * Immutable bundle of the endpoints and credentials used to talk to a GitHub host, built only
 * through the static factories. createDefault targets the public service with a fixed fingerprint,
 * client id and secret. createEnterprise derives the API and GraphQL endpoints from a given base
 * address and sets no client id or secret. withClient copies an existing config and swaps in a new
 * UrlScheme. The getters return each value as it was stored.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitHubOAuthConfig
{
  /**
   * This field is public and not final, and createDefault reads whatever value it holds at call
   * time.
   */
  public static ResourceUri githubBaseUrl = ResourceUri.parse("https://github.com");

  private final ResourceUri baseUrl;

  private final ResourceUri apiUrl;

  @NotNull
  private final ResourceUri graphqlUrl;

  /**
   * Key store location; it is null for default configs and may be null for enterprise ones.
   */
  private final Path keyStorePath;

  private final String userName;

  private final String fingerprint;

  private final UrlScheme client;

  private final String clientId;

  private final String clientSecret;

  public static GitHubOAuthConfig createDefault(final UrlScheme client)
  {
    return new GitHubOAuthConfig(
      githubBaseUrl,
      ResourceUri.parse("https://api.github.com"),
      ResourceUri.parse("https://api.github.com/graphql"),
      null,
      null,
      "96:84:07:DF:0B:1C:F6:58:14:DF:D7:33:35:57:51:9B:15:4D:8C:E7",
      client, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
  }

  public static GitHubOAuthConfig createEnterprise(@NotNull final ResourceUri baseUrl,
                                                   @Nullable final Path keyPath,
                                                   @Nullable final String userName,
                                                   @Nullable final String fingerprint,
                                                   final UrlScheme client)
  {
    // The REST endpoint is the base address with api/v3 appended.
    final var apiUrl = ResourceUri.append(baseUrl, FsPath.fromPath("api/v3"));
    // The GraphQL path can be overridden through the github.enterprise.apiUrlGraphQL system
    // property and falls back to api/graphql.
    final var graphqlUrl = ResourceUri.append(baseUrl,
      FsPath.fromPath(SystemProperties.getString("github.enterprise.apiUrlGraphQL", "api/graphql")));
    // Enterprise configs carry no client id or secret, so getClientId and getClientSecret return
    // null for them.
    return new GitHubOAuthConfig(baseUrl, apiUrl, graphqlUrl, keyPath, userName, fingerprint, client, null, null);
  }

  public static GitHubOAuthConfig withClient(@NotNull final GitHubOAuthConfig original,
                                             @NotNull UrlScheme client)
  {
    // Every value except the client is taken from the original, which is left unchanged.
    return new GitHubOAuthConfig(
      original.baseUrl, original.apiUrl, original.graphqlUrl, original.keyStorePath,
      original.userName, original.fingerprint, client, original.clientId, original.clientSecret);
  }

  public static String getSettingsUrl(@NotNull final GitHubOAuthConfig config)
  {
    // Only the client id varies here; the host part is fixed and does not follow getBaseUrl.
    return "https://github.com/settings/connections/applications/" + config.clientId;
  }

  private GitHubOAuthConfig(@NotNull final ResourceUri baseUrl,
                            @NotNull final ResourceUri apiUrl,
                            @NotNull final ResourceUri graphqlUrl,
                            @Nullable final Path keyStorePath,
                            @Nullable final String userName,
                            @Nullable final String fingerPrint,
                            @NotNull final UrlScheme client,
                            @Nullable final String clientId,
                            @Nullable final String clientSecret)
  {
    // the base url for host specific resources
    this.baseUrl = baseUrl;
    // the api base url
    this.apiUrl = apiUrl;
    this.graphqlUrl = graphqlUrl;
    this.keyStorePath = keyStorePath;
    this.userName = userName;
    this.fingerprint = fingerPrint;
    this.client = client;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }

  @NotNull
  public ResourceUri getBaseUrl()
  {
    return baseUrl;
  }

  @NotNull
  public ResourceUri getApiUrl()
  {
    return apiUrl;
  }

  @NotNull
  public ResourceUri getGraphqlUrl()
  {
    return graphqlUrl;
  }

  @Nullable
  public Path getKeyStorePath()
  {
    return keyStorePath;
  }

  @Nullable
  public String getUserName()
  {
    return userName;
  }

  @Nullable
  public String getFingerprint()
  {
    return fingerprint;
  }

  @NotNull
  public UrlScheme getClient()
  {
    return client;
  }

  @Nullable
  public String getClientId()
  {
    return clientId;
  }

  @Nullable
  public String getClientSecret()
  {
    return clientSecret;
  }
}
