/*
 * Describes a remote endpoint with final fields: a primary and a secondary location, an optional
 * local path and label, a fingerprint string and URL settings. One factory copies a single
 * location into both slots; the other uses two fixed hosts and a fixed fingerprint. The URI
 * getters build API and cache locations by appending relative paths to the primary location.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProviderEndpoint {

  private final ResourceUri primary;
  private final ResourceUri secondary;
  private final boolean local;
  @Nullable
  private final Path path;
  @Nullable
  private final String label;
  private final String fingerprint;
  private final UrlScheme settings;

  /**
   * The same location fills both slots, so getLocation returns it whatever the flag; local is
   * false.
   */
  public static ProviderEndpoint of(@NotNull ResourceUri location, @Nullable Path path,
                                    @Nullable String label, @Nullable String fingerprint,
                                    UrlScheme settings) {
    return new ProviderEndpoint(
      location, location, false,
      path, label, fingerprint, settings
    );
  }

  public static ProviderEndpoint forTrustedServer(UrlScheme settings) {
    // Primary and secondary are different fixed hosts here and local is true; path and label stay
    // null.
    return new ProviderEndpoint(
      AzureDevOpsConfig.devAzureHost,
      AzureDevOpsConfig.vsspsHost,
      true, null, null,
      "61:66:D0:97:53:63:80:53:D0:FF:E5:22:6A:89:9E:7E:3A:92:63:CA",
      settings
    );
  }

  private ProviderEndpoint(@NotNull ResourceUri primary,
                           @NotNull ResourceUri secondary,
                           boolean local, @Nullable Path path,
                           @Nullable String label,
                           @Nullable String fingerprint,
                           @NotNull UrlScheme settings) {
    this.primary = primary;
    this.secondary = secondary;
    this.local = local;
    this.path = path;
    this.label = label;
    this.fingerprint = fingerprint;
    this.settings = settings;
  }

  @NotNull
  public ResourceUri getLocation(boolean secondary) {
    return secondary ? this.secondary : this.primary;
  }

  @NotNull
  public ResourceUri getApisLocation(@Nullable String owner) {
    // A null owner gives "_apis" and owner "team" gives "team/_apis", appended under the primary
    // location.
    return ResourceUri.append(primary, FsPath.fromPath((owner == null ? "" : owner + "/") + "_apis"));
  }

  @NotNull
  public ResourceUri getCacheLocation(@NotNull RepoRef repo) {
    // The path is owner value, login name, git suffix and display name joined by "/", always under
    // the primary location.
    FsPath path = FsPath.fromPath(repo.getOwner2().getValue() + "/" + repo.getLoginName() + "/" +
      AzureDevOpsConfig.gitSuffix.toRelativeString() + "/" + repo.getDisplayName());
    return ResourceUri.append(primary, path);
  }

  @Nullable
  public Path getPath() {
    return path;
  }

  @Nullable
  public String getLabel() {
    return label;
  }

  @Nullable
  public String getFingerprint() {
    return fingerprint;
  }

  @NotNull
  public UrlScheme getUrlScheme() {
    return settings;
  }
}
