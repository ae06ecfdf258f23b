/*
 * Acts on the user's answer in an upgrade option dialog for a regular build. It may first set the
 * update mode to DOWNLOAD, but only when upgrades are allowed and the checkbox is ticked. It then
 * queues the chosen build resource on the checker's executor and starts a forced fetch. The sink
 * for that fetch gets the remote release's info URL, whereas MajorUpgradeTask passes null.
 */
package norterex;

import java.util.concurrent.Executor;

class UpgradeTask extends OptionHandler2 {
  final boolean upgradeAllowed;
  final OptionDialog checkResult;
  final ResourceInfo buildInfo;
  final ReleaseInfo latestInfo;
  final UpdateCallback listener;

  UpgradeTask(
    UpdateCallback listener,
    boolean upgradeAllowed,
    OptionDialog checkResult,
    ResourceInfo buildInfo,
    ReleaseInfo latestInfo
  ) {
    this.listener = listener;
    this.upgradeAllowed = upgradeAllowed;
    this.checkResult = checkResult;
    this.buildInfo = buildInfo;
    this.latestInfo = latestInfo;
  }

  @Override protected void resetCache() {
    if (this.upgradeAllowed && this.checkResult.isCheckBoxChecked()) {
      this.listener.settings.setMode(UpdateAction.DOWNLOAD);
    }

    Executor executor = this.listener.checker.appInfo.getExecutor();
    ResourceInfo newInfo = this.buildInfo;
    UpdateSettings settings = this.listener.settings;
    UrlOpener opener = this.listener.request;
    ReleaseInfo remoteInfo = this.latestInfo;
    ShellScope context = this.listener.context;

    executor.execute(
      () -> {
        this.listener.checker.updater.scheduleFetch(newInfo);
        this.listener.checker.updater.startFetch(true, settings.isUpgradeInstallation(), opener, new DelegatingUpdateSink(this.listener.checker.licensePolicy, remoteInfo.getInfoUrl()), context);
      }
    );
  }
}
