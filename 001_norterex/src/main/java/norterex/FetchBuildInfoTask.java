/*
 * Fetches one build's resource off the SWT thread. When run on the SWT thread, the task re-submits
 * itself to the owner's executor and does nothing else. Otherwise it schedules the resource and
 * starts an unforced fetch that reports through a QuietProgressListener, which drops build
 * notices.
 */
package norterex;

class FetchBuildInfoTask implements Runnable {
  final ResourceInfo buildInfo;
  final ReleaseInfo latestInfo;
  final AutoCheckCallback owner;

  FetchBuildInfoTask(AutoCheckCallback owner, ResourceInfo buildInfo, ReleaseInfo latestInfo) {
    this.owner = owner;
    this.buildInfo = buildInfo;
    this.latestInfo = latestInfo;
  }

  @Override
  public void run() {
    if (DisplayManager.isSwtThread()) {
      this.owner.executor.execute(this);
    }
    else {
      this.owner.checker.updater.scheduleFetch(this.buildInfo);
      this.owner.checker.updater.startFetch(
        false,
        this.owner.settings.isUpgradeInstallation(),
        this.owner.opener,
        new QuietProgressListener(this, new DelegatingUpdateSink(this.owner.checker.licensePolicy, this.latestInfo.getInfoUrl())),
        null
      );
    }
  }
}
