/*
 * Adapts a Jenkins multibranch build record to StatusCheck, reading each value from the wrapped
 * entry on every call.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JenkinsBuildEntry implements StatusCheck {

  final MultiBranchBuildInfo entry;

  JenkinsBuildEntry(JenkinsStatusProvider provider, MultiBranchBuildInfo entry1) {
    this.entry = entry1;
  }

  @NotNull
  @Override
  public String getName() {
    return entry.getJobName();
  }

  @NotNull
  @Override
  public String getDescription() {
    // The numeric build number is returned as decimal text, for example 42 becomes "42".
    return String.valueOf(entry.getBuildNumber());
  }

  @NotNull
  @Override
  public CommitRef3 getBranchRef() {
    // The branch ref the build belongs to, which the provider uses as its map key.
    return entry.getRef();
  }

  @Nullable
  @Override
  public Sha1Digest getRef() {
    return entry.getCommit();
  }

  @NotNull
  @Override
  public CheckState getState() {
    // toStatus throws BugException for any status outside its four known values.
    return JenkinsStatusProvider.toStatus(entry.getStatus());
  }

  @Nullable
  @Override
  public Date getDate() {
    return entry.getFinished();
  }

  @NotNull
  @Override
  public String getContext() {
    return entry.getWebUrl();
  }
}
