/*
 * An option handler whose resetCache hook starts a latest-build check on the held UpdateChecker;
 * UpdateCheckTask passes it to the confirmation dialog it shows.
 */
package norterex;

class LatestBuildCallback extends OptionHandler2 {
    final UpdateChecker installer;
    final UrlOpener info;
    final ShellScope listener;

    LatestBuildCallback(UpdateChecker installer, UrlOpener info, ShellScope listener) {
        this.installer = installer;
        this.info = info;
        this.listener = listener;
    }

    @Override
    protected void resetCache() {
        installer.checkLatestBuild(this.info, this.listener);
    }
}
