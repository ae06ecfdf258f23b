/*
 * An action that starts an update check with a stored UpdateChecker, UrlOpener and ShellScope; the
 * static performCheck does the same for callers without an instance. When latestBuildOnly is false
 * it calls checkLatestBuild at once; when true it first shows a confirmation dialog and hands it a
 * LatestBuildCallback, which calls checkLatestBuild from its resetCache hook.
 */
package norterex;

public final class UpdateCheckTask extends Action {
    private final UpdateChecker installer;
    private final UrlOpener info;
    private final ShellScope listener;
    private final boolean latestBuildOnly;

    public static void performCheck(UpdateChecker installer, UrlOpener info, boolean latestBuildOnly, ShellScope listener) {
        // Both branches end in checkLatestBuild; the flag only decides whether the prompt comes
        // first.
        if ( !latestBuildOnly) {
            installer.checkLatestBuild(info, listener);
        } else {
            // ask for confirmation before checking for the latest build
            OptionDialog promptDialog = new OptionDialog(
                    "qUpdateCheckLatestBuild",
                    UpdateTexts.checkLatestBuildText(),
                    UpdateTexts.downloadLatestBuildPrompt(),
                    UpdateTexts.latestBuildWarning(),
                    UpdateTexts.getLatestBuildButton(),
                    true,
                    listener
            );
            promptDialog.show(new LatestBuildCallback(installer, info, listener));
        }
    }

    public UpdateCheckTask(UpdateChecker installer, UrlOpener info, ShellScope listener, boolean latestBuildOnly) {
        this.installer = installer;
        this.info = info;
        this.listener = listener;
        this.latestBuildOnly = latestBuildOnly;
    }

    @Override
    protected void execute() {
        performCheck(this.installer, this.info, this.latestBuildOnly, this.listener);
    }
}
