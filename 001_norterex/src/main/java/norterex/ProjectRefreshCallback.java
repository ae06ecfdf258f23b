/*
 * Forwards each partial pull request list to the marker manager of its
 * BitbucketServerProjectRefresh, posting it asynchronously on the display thread.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class ProjectRefreshCallback implements PullRequestListCallback {
  final BitbucketServerProjectRefresh project;

  ProjectRefreshCallback(BitbucketServerProjectRefresh project) {
    this.project = project;
  }

  @Override
  public void accept(@NotNull List list) {
    // Passes only the current list with flag false, unlike the accumulated set that execute posts
    // later.
    DisplayManager.asyncExec(() -> project.listener.setMarkers(project.project, list, false, null, null), project.listener);
  }
}
