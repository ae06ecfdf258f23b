/*
 * Forwards update-check events to a wrapped listener, but discards progress reports and turns real
 * issues into a dialog for the latest-build check. Issues saying the local build is more recent or
 * identical return early, so they reach neither the wrapped listener nor the user.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LatestBuildListener extends ForwardingUpdateListener {
  final boolean[] foundNewer;
  final LatestBuildCheckTask task;

  LatestBuildListener(LatestBuildCheckTask task, UpdateCheckListener listener, boolean[] foundNewer) {
    super(listener);

    this.task = task;
    this.foundNewer = foundNewer;
  }

  @Override
  public void notifyProgress(@NotNull String action, int done, int total) {
  }

  @Override
  public void notifyIssue(@NotNull UpdateIssue type, @NotNull String shortMessage, @NotNull String description) {
    // There is a latest build, but it will not be installed.
    // Not a problem.
    if (type == UpdateIssue.LOCAL_BUILD_MORE_RECENT || type == UpdateIssue.LOCAL_BUILD_IDENTICAL) {
      return;
    }

    super.notifyIssue(type, shortMessage, description);

    MessageDialogs.showWithButtons(
      "qUpdateCheckLatestBuildFetchFailed",
      UpdateTexts.checkLatestBuildText(),
      shortMessage,
      description,
      false,
      this.task.context,
      true,
      new ComponentKind[0],
      new ComponentKind[]{ComponentKind.dialogHeadline, ComponentKind.dialogFutherInformation}
    );

    // Setting the shared flag stops LatestBuildCheckTask from showing its "no newer build" error
    // on top of the dialog just shown.
    this.foundNewer[0] = true;
  }
}
