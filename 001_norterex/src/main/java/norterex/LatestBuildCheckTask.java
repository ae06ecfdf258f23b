/*
 * Schedules the checker's latest-build URL and starts a forced fetch. If startFetch returns false
 * and no listener has raised an issue, it shows a "no newer build" error. It shares a one-element
 * boolean array with LatestBuildListener, which sets the flag after showing its own dialog.
 */
package norterex;

class LatestBuildCheckTask implements Runnable {
  final UpdateSettings updater;
  final UrlOpener request;
  final ShellScope context;
  final UpdateChecker checker;

  LatestBuildCheckTask(UpdateChecker checker, UpdateSettings updater, UrlOpener request, ShellScope context) {
    this.checker = checker;
    this.updater = updater;
    this.request = request;
    this.context = context;
  }

  @Override
  public void run() {
    this.checker.updater.scheduleFetch(new ResourceInfo(this.checker.latestBuildUrl, 0));

    // The flag lives in an array so that LatestBuildListener can write it from its callback and
    // this method can read it afterwards.
    boolean[] foundNewer = new boolean[]{false};

    if (!this.checker.updater.startFetch(
      true,
      this.updater.isUpgradeInstallation(),
      this.request,
      new LatestBuildListener(this, new DelegatingUpdateSink(this.checker.licensePolicy, null), foundNewer),
      this.context
    )) {
      if (!foundNewer[0]) {
        MessageDialogs.showErrorLater(
          "qUpdateCheckNoNewerLatestBuild",
          UpdateTexts.checkLatestBuildText(),
          "No newer build found.",
          "You are already using the latest build.", false,
          this.context
        );
      }
    }
  }
}
