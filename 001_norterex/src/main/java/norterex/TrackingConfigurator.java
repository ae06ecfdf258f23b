/*
 * Decides before a push whether to offer tracking setup for the pushed branches. confirmTracking
 * collects branch and HEAD refs that have no tracking configured and no upstream. It then either
 * runs the continuation at once or asks through an AffirmationDialog, whose
 * TrackingConfirmCallback runs it. trackingDismissed is reset at the start of each call and read
 * through isTrackingDismissed, so it describes only the most recent call.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class TrackingConfigurator {
  private final RemoteConfig repoConfig;
  /**
   * Set to true when the model allows tracking or by TrackingConfirmCallback.resetCache; otherwise
   * it stays false after confirmTracking.
   */
  boolean trackingDismissed;

  /**
   * True only for a branch whose first push-target list is non-empty; non-branches and a null
   * result give false.
   */
  public static boolean hasUpstream(@NotNull CommitRef3 ref, @NotNull RemoteConfig repoConfig) {
    Pair pushTargets = ref.isBranch() ? repoConfig.getPushTargets(ref, null, true, true) : null;
    return pushTargets != null && ((List)pushTargets.first).size() > 0;
  }

  public TrackingConfigurator(RemoteConfig repoConfig) {
    this.repoConfig = repoConfig;
  }

  public boolean isTrackingDismissed() {
    return this.trackingDismissed;
  }

  public void confirmTracking(@NotNull List refs, @NotNull Remote remote, PushTargetModel model, ShellScope shellScope, Runnable runnable) {
    this.trackingDismissed = false;
    Set candidates = new HashSet();
    Iterator iterator = refs.iterator();

    // The do-while skips refs that are neither a branch nor HEAD. Its exit branch runs once the
    // iterator is exhausted, so each path ends in a return after running or deferring the
    // runnable.
    while(true) {
      CommitRef3 ref;
      RefLink link;
      do {
        if (!iterator.hasNext()) {
          Set candidatesCopy = new HashSet(candidates);
          // No candidates: the runnable runs at once and the flag stays false.
          if (candidatesCopy.isEmpty()) {
            runnable.run();
            return;
          }

          // Candidates exist but the model allows tracking: no dialog is shown and the flag
          // becomes true.
          if (model.isTrackingAllowed()) {
            this.trackingDismissed = true;
            runnable.run();
            return;
          }

          String suffix;
          String title;
          String detail;
          // A single candidate names its branch in the title and uses the "Single" dialog id; more
          // than one uses "Multiple".
          if (candidatesCopy.size() == 1) {
            suffix = "Single";
            title = "Do you want to configure tracking for \'" + ((CommitRef3)candidatesCopy.iterator().next()).getNameWithoutRemote() + "\' branch?";
            detail = "For your current branch tracking (its corresponding remote branch) has not been configured yet. Configuring tracking will keep your local branches in sync with the remote branches.";
          } else {
            suffix = "Multiple";
            title = "Do you want to configure tracking for the selected branches?";
            detail = "You have selected at least one local branch for which tracking (its corresponding remote branch) has not been configured yet. Configuring tracking will keep your local branches in sync with the remote branches.";
          }

          AffirmationDialog dialog = new AffirmationDialog("sgPushTrackingConfigure" + suffix, PushStrings.getPushMenuLabel(), title, detail, "Configure", "Skip", true, false, shellScope);
          // From here the runnable is run by TrackingConfirmCallback, from either of its two
          // overrides.
          dialog.show(new TrackingConfirmCallback(this, runnable));
          return;
        }

        ref = (CommitRef3)iterator.next();
      } while(!ref.isBranch() && !ref.isHead());

      link = this.repoConfig.findBranch(ref);
      // Only refs with no branch link, or whose link has no old ref, are examined.
      if (link == null || link.getOldRef() == null) {
        if (!isTrackingConfigured(ref, remote, this.repoConfig)) {
          // A ref that has an upstream is skipped even when tracking is not configured.
          if (hasUpstream(ref, this.repoConfig))
            continue;
          candidates.add(ref);
        }
      }
    }
  }

  /**
   * Counts as configured if the link has a remote source or a default push remote exists.
   * Otherwise it depends on whether the link's remote, or the given remote as a fallback, has push
   * refspecs; e.g. no link, no default and zero refspecs gives false.
   */
  private static boolean isTrackingConfigured(CommitRef3 ref, Remote remote, RemoteConfig repoConfig) {
    Remote defaultPushRemote = repoConfig.getDefaultPushRemote();
    RefLink link = repoConfig.findBranch(ref);
    Remote remoteSource = link != null ? link.getRemoteSource() : null;
    Remote remoteFromLink = link != null ? link.getRemote() : null;
    if (remoteSource != null)
      return true;
    else if (defaultPushRemote != null)
      return true;
    else
      return (remoteFromLink != null ? remoteFromLink : remote).getPushRefspecs().size() > 0;
  }
}
