/*
 * Adapts stored push and git settings for the push-target UI. The ref is the last custom remote
 * branch, with null meaning the tracked target. isTrackingAllowed reads the
 * always-configure-tracking option, and isUpstreamAllowed reads the push-tags option, which the
 * dialog passes on to the push request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushTargetModel {
  private final PushSettings ref;
  private final GitSettings options;

  public PushTargetModel(@NotNull PushSettings ref, @NotNull GitSettings options) {
    this.ref = ref;
    this.options = options;
  }

  @Nullable
  public String getRef() {
    return ref.getLastNonDefaultRemoteBranch();
  }

  public void setRef(@Nullable String ref) {
    this.ref.setLastNonDefaultRemoteBranch(ref);
  }

  public boolean isTrackingAllowed() {
    return options.isAlwaysConfigureTracking();
  }

  public boolean isUpstreamAllowed() {
    return options.isPushTags();
  }
}
