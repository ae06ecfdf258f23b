/*
 * Adapts a TeamCity build record to StatusCheck, reading each value from the wrapped entry on
 * every call.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TeamcityBuildEntry implements StatusCheck {

  final FreeStyleBuildInfo entry;

  TeamcityBuildEntry(TeamcityStatusProvider provider, FreeStyleBuildInfo entry1) {
    entry = entry1;
  }

  @NotNull
  @Override
  public String getName() {
    return entry.getConfiguration();
  }

  @NotNull
  @Override
  public String getDescription() {
    return entry.getBuildNumber();
  }

  @NotNull
  @Override
  public CommitRef3 getBranchRef() {
    // TeamcityStatusProvider uses this ref as the key in its result multimap.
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
    // Outcomes other than success, failure and pending become CheckState.other instead of raising
    // an error.
    return TeamcityStatusProvider.toStatus(entry.getStatus());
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
