/*
 * Immutable description of one release: its build number and version, plus an optional download
 * URL, info URL, checksum, file name and signature resource. The constructor sets all fields once
 * and the getters only return them. Only the version is declared non-null, so callers must
 * null-check every other reference before use.
 */
package norterex;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ReleaseInfo {
  private final int buildNumber;
  private final String version;
  private final URL downloadUrl;
  private final URL infoUrl;
  private final String sha;
  private final String fileName;
  private final ResourceInfo signature;

  public ReleaseInfo(int buildNumber, @NotNull String version, @Nullable URL downloadUrl, @Nullable URL infoUrl,
                     @Nullable String sha, @Nullable String fileName, @Nullable ResourceInfo signature) {
    this.buildNumber = buildNumber;
    this.version = version;
    this.downloadUrl = downloadUrl;
    this.infoUrl = infoUrl;
    this.sha = sha;
    this.fileName = fileName;
    this.signature = signature;
  }

  public int getBuildNumber() {
    return buildNumber;
  }

  public @NotNull String getVersion() {
    return version;
  }

  public @Nullable URL getDownloadUrl() {
    return downloadUrl;
  }

  public @Nullable URL getInfoUrl() {
    return infoUrl;
  }

  public @Nullable String getSha() {
    return sha;
  }

  public @Nullable String getFileName() {
    return fileName;
  }

  public @Nullable ResourceInfo getSignature() {
    return signature;
  }
}
