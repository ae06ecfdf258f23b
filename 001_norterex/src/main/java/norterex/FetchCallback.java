package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the progress of the fetch started by the update check dialog; a fetched build is started by
 * restarting the application, a fetched upgrade of the installation is installed by the dialog's
 * handler.
 */
final class FetchCallback implements UpdateCheckListener {
	private final UpdateCheckDialog dialog;

	FetchCallback(@NotNull UpdateCheckDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Whether the installation may be upgraded by the handler.
	 */
	@Override
	public boolean isEnabled() {
		return dialog.callback.isCheckRequired();
	}

	/**
	 * Whether the license covers the major version released at the given date.
	 */
	@Override
	public boolean isCheckDue(@NotNull String fullVersion, @NotNull Date checkDate) {
		return dialog.callback.isDueSince(fullVersion, checkDate);
	}

	@Override
	public void notifyBuild(@NotNull String version, int buildNumber) {
		dialog.showProgress(UiStrings.ellipsize("Fetching version " + version + " (build " + buildNumber + ")"), null, null);
	}

	@Override
	public void notifyProgress(@NotNull String message, int value, int maximum) {
		dialog.showProgress(message, value, maximum);
	}

	@Override
	public void notifyUpdateAvailable(@NotNull String version, @NotNull String description, int buildNumber, boolean isSnapshot) {
		// an upgrade of the installation is handed by the handler to the updater, which exits this
		// application before it replaces the installation
		if (isSnapshot) {
			if (!dialog.callback.handleAvailable(version, description, buildNumber, text -> dialog.showProgress(text != null ? text : "", null, null))) {
				dialog.showResult("Upgrading to version " + version + " failed.", null, true, true);
			}
			return;
		}
		dialog.restartApplication();
	}

	@Override
	public void notifyIssue(@NotNull UpdateIssue issue, @NotNull String preferenceKey, @NotNull String details) {
		if (issue == UpdateIssue.LOCAL_BUILD_MORE_RECENT || issue == UpdateIssue.LOCAL_BUILD_IDENTICAL) {
			dialog.finishAfterMinimumDelay();
			return;
		}
		dialog.showResult(preferenceKey, details, true, true);
	}

	@Override
	public void notifyVersionUpgradeRequired(@NotNull String newVersion, @NotNull String details, int buildNumber) {
		dialog.showResult("A manual upgrade is required to version " + newVersion, details, true, true);
	}
}
