package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A container class, containing build information for a specific multi-branch jenkins build.
 */
public class MultiBranchBuildInfo {

  /**
   * Filled from the same "number" value as buildNumber in JenkinsClient.fetchBuild, so the two are
   * always equal there.
   */
  private final long buildId;

  /**
   * The Jenkins build number, e.g. 23.
   */
  private final long buildNumber;

  /**
   * The name of the Jenkins job.
   */
  @NotNull
  private final String jobName;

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
  private final BuildStatus status;

  /**
   * The date this build finished. Null, if no build finish date is known/returned.
   */
  private final Date finished;

  /**
   * The URL to link to in order to view this build in your browser.
   */
  @NotNull
  private final String webUrl;

  /**
   * Creates a new buildInfo object using the passed parameters.

   * @param buildId The id of the build.
   * @param buildNumber The Jenkins build number, e.g. 23.
   * @param jobName The name of the Jenkins job.
   * @param ref The ref for this build.
   * @param commit The commit hash (head SHA) for this build.
   * @param status The build state.
   * @param finished The date this build finished. Null, if no build finish date
   * is known/returned.
   * @param webUrl The URL to link to in order to view this build in your
   * browser.
   */
  public MultiBranchBuildInfo(final long buildId, final long buildNumber, @NotNull final String jobName,
                              @NotNull final CommitRef3 ref, @Nullable final Sha1Digest commit,
                              @NotNull final BuildStatus status, @Nullable final Date finished, @NotNull final String webUrl) {
    this.buildId = buildId;
    this.buildNumber = buildNumber;
    this.jobName = jobName;
    this.ref = ref;
    this.commit = commit;
    this.status = status;
    this.finished = finished;
    this.webUrl = webUrl;
  }

  @Override
  public String toString() {
    // Null values show up as the text "null", for example ";finished=null" while a build is
    // pending.
    return "id=" + this.buildId + ";job=" + this.jobName + ";number=" + this.buildNumber + ";status=" + this.status + ";ref=" + this.ref + ";commit=" + this.commit + ";finished=" + this.finished + ";webUrl=" + this.webUrl;
  }

  @NotNull
  public String getJobName() {
    return this.jobName;
  }

  public long getBuildNumber() {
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
  public BuildStatus getStatus() {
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
