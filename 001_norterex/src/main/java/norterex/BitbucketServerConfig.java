/*
 * Holds the settings for one Bitbucket Server connection: the base URL, an optional local path and
 * label, and a UrlScheme. Instances are made only through create, which refuses a non-commercial
 * license with a GitException and otherwise passes the values unchanged to the getters. getApiUrl
 * derives the REST endpoint from the base URL.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketServerConfig {

  /** The base URL. */
  private final ResourceUri myBaseUrl;
  private final Path myLocalPath;
  private final String myLabel;
  private final UrlScheme myCredentials;

  public static BitbucketServerConfig create(@NotNull final ResourceUri baseUrl, @Nullable final Path localPath,
                                             @Nullable final String label, @NotNull final UrlScheme credentials,
                                             @NotNull final HasLicenseType licenseHolder) throws GitException {
    // The license check runs before construction, so no config object ever exists for a
    // non-commercial license.
    if (!licenseHolder.getType().isCommercial()) {
      throw new GitException("The non-commercial edition does not support Bitbucket Server.");
    }
    return new BitbucketServerConfig(baseUrl, localPath, label, credentials);
  }


  private BitbucketServerConfig(@NotNull final ResourceUri baseUrl, @Nullable final Path localPath,
                                @Nullable final String label, @NotNull final UrlScheme credentials) {
    myBaseUrl = baseUrl;
    myLocalPath = localPath;
    myLabel = label;
    myCredentials = credentials;
  }

  @NotNull
  public ResourceUri getBaseUrl() {
    return myBaseUrl;
  }


  /** The fully qualified API URL. */
  @NotNull
  public ResourceUri getApiUrl() {
    // Rebuilt on every call by appending rest/api/1.0 to the base URL; nothing is cached.
    return ResourceUri.append(myBaseUrl, FsPath.fromPath("rest/api/1.0"));
  }


  @Nullable
  public Path getLocalPath() {
    return myLocalPath;
  }


  @Nullable
  public String getLabel() {
    return myLabel;
  }


  @NotNull
  public UrlScheme getCredentials() {
    return myCredentials;
  }
}
