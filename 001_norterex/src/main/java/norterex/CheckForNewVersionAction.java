/*
 * An action that, when executed, asks the held UpdateChecker to check for updates, passing along
 * the stored UrlOpener and ShellScope unchanged; it keeps no other state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CheckForNewVersionAction extends Action {
    private final UpdateChecker installer;
    private final UrlOpener info;
    private final ShellScope listener;

    public CheckForNewVersionAction(@NotNull UpdateChecker installer, @NotNull UrlOpener info, @NotNull ShellScope listener) {
        this.installer = installer;
        this.info = info;
        this.listener = listener;
    }

    @Override
    protected void execute() {
        this.installer.checkForUpdates(this.info, this.listener);
    }
}
