/*
 * Publishes each intermediate list of merge requests on the display thread while the refresher is
 * still loading; the refresher publishes its own accumulated set after each project finishes.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class PartialMergeRequestsCallback implements MergeRequestCallback {
  final GitLabMergeRequestRefresher refresher;

  PartialMergeRequestsCallback(GitLabMergeRequestRefresher refresher) {
    this.refresher = refresher;
  }

  @Override
  public void onMergeRequests(@NotNull final List list) {
    DisplayManager.asyncExec(new Runnable() {
      public void run() {
        refresher.callback.setMarkers(refresher.repository, list, false, null, null);
      }
    }, refresher.callback);
  }
}
