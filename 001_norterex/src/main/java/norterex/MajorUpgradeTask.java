/*
 * Acts on the user's answer in a major-upgrade option dialog. It may first switch the update mode
 * to DOWNLOAD. It then queues the release's artifact on the checker's executor and starts a forced
 * fetch, using a sink that gets no info URL.
 */
package norterex;

import java.util.concurrent.Executor;

class MajorUpgradeTask extends OptionHandler2 {
  final boolean upgradeAllowed;
  final OptionDialog checkResult;
  final ReleaseDescriptor majorInfo;
  final UpdateCallback listener;

  MajorUpgradeTask(
    UpdateCallback listener,
    boolean upgradeAllowed,
    OptionDialog checkResult,
    ReleaseDescriptor majorInfo
  ) {
    this.listener = listener;
    this.upgradeAllowed = upgradeAllowed;
    this.checkResult = checkResult;
    this.majorInfo = majorInfo;
  }

  @Override protected void resetCache() {
    // The mode changes only when upgrades are allowed and the dialog's checkbox is ticked.
    // Otherwise the stored mode is left as it was, and the fetch still runs.
    if (this.upgradeAllowed && this.checkResult.isCheckBoxChecked()) {
      this.listener.settings.setMode(UpdateAction.DOWNLOAD);
    }

    Executor executor = this.listener.checker.appInfo.getExecutor();
    ReleaseDescriptor newInfo = this.majorInfo;
    UpdateSettings settings = this.listener.settings;
    UrlOpener opener = this.listener.request;
    ShellScope context = this.listener.context;

    executor.execute(
      () -> {
        this.listener.checker.updater.scheduleFetch(Assertions.requireNotNull(newInfo.getArtifact()));

        this.listener.checker.updater.startFetch(
          true,
          settings.isUpgradeInstallation(),
          opener,
          new DelegatingUpdateSink(this.listener.checker.licensePolicy, null),
          context
        );
      }
    );
  }
}
