package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A container class, containing build information for a specific build.
 */
public class FreeStyleBuildInfo {

  /**
   * The build id.
   */
  private final long buildId;

  /**
   * The build number, e.g. 23.
   */
  private final String buildNumber;

  /**
   * The name of the build configuration.
   */
  @NotNull
  private final String configuration;

  /**
   * The ref for this build.
   */
  private final CommitRef3 ref;

  /**
   * The commit hash (head SHA) for this build.
   */
  @Nullable
  private final Sha1Digest commit;

  /**
   * The build state.
   */
  private final BuildOutcome status;

  /**
   * The date this build finished. Null, if no build finish date is known/returned.
   */
  @Nullable
  private final Date finished;

  /**
   * The URL to link to in order to view this build in your browser.
   */
  @NotNull
  private final String webUrl;

  /**
   * Creates a new buildInfo object using the passed parameters.
   *
   * @param buildId The id of the build.
   * @param buildNumber The build number, e.g. 23.
   * @param configuration The name of the build configuration.
   * @param ref The ref for this build.
   * @param commit The commit hash (head SHA) for this build.
   * @param status The build state.
   * @param finished The date this build finished. Null, if no build finish date
   * is known/returned.
   * @param webUrl The URL to link to in order to view this build in your
   * browser.
   */
  public FreeStyleBuildInfo(final long buildId, @NotNull final String buildNumber,
                            @NotNull final String configuration, @NotNull final CommitRef3 ref, @Nullable final Sha1Digest commit,
                            @NotNull final BuildOutcome status, @Nullable final Date finished, @NotNull final String webUrl) {
    // Unlike MultiBranchBuildInfo, the build number here is a String and the status is a
    // BuildOutcome.
    this.buildId = buildId;
    this.buildNumber = buildNumber;
    this.configuration = configuration;
    this.ref = ref;
    this.commit = commit;
    this.status = status;
    this.finished = finished;
    this.webUrl = webUrl;
  }

  @Override
  public String toString() {
    // Null values show up as the text "null", for example ";commit=null".
    return "id=" + this.buildId + ";configuration=" + this.configuration + ";number=" + this.buildNumber + ";status=" + this.status + ";ref=" + this.ref + ";commit=" + this.commit + ";finished=" + this.finished + ";webUrl=" + this.webUrl;
  }

  @NotNull
  public String getConfiguration() {
    return this.configuration;
  }

  @NotNull
  public String getBuildNumber() {
    return this.buildNumber;
  }

  @NotNull
  public CommitRef3 getRef() {
    return this.ref;
  }

  @Nullable
  public Sha1Digest getCommit() {
    return this.commit;
  }

  @NotNull
  public BuildOutcome getStatus() {
    return this.status;
  }

  @Nullable
  public Date getFinished() {
    return this.finished;
  }

  @NotNull
  public String getWebUrl() {
    return this.webUrl;
  }

}
