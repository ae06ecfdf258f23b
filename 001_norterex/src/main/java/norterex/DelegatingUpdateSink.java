package norterex;

import java.net.URL;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes the results of an update fetch on to the notifier that shows them; the info URL, if any,
 * goes with the notices about a new build.
 */
final class DelegatingUpdateSink implements UpdateCheckListener {
	private static final Logger2 log = Log.getLogger("sc.updateCheck");

	private final UpdateNotifier notifier;
	@Nullable
	private final URL infoUrl;

	DelegatingUpdateSink(@NotNull UpdateNotifier notifier, @Nullable URL infoUrl) {
		this.notifier = notifier;
		this.infoUrl = infoUrl;
	}

	/**
	 * Whether an upgrade of the installation is supported.
	 */
	@Override
	public boolean isEnabled() {
		return notifier.isUpToDate();
	}

	/**
	 * Whether the license covers the given major version released at the given date.
	 */
	@Override
	public boolean isCheckDue(@NotNull String fullVersion, @NotNull Date checkDate) {
		return notifier.isNewerThan(fullVersion, checkDate);
	}

	@Override
	public void notifyBuild(@NotNull String version, int buildNumber) {
		notifier.showVersionNotice(version, buildNumber);
	}

	@Override
	public void notifyProgress(@NotNull String message, int value, int maximum) {
		log.debug(message + " (" + value + "/" + maximum + ")");
	}

	@Override
	public void notifyUpdateAvailable(@NotNull String version, @NotNull String description, int buildNumber, boolean isSnapshot) {
		notifier.showBuildNotice(version, description, buildNumber, isSnapshot, infoUrl);
	}

	@Override
	public void notifyIssue(@NotNull UpdateIssue issue, @NotNull String preferenceKey, @NotNull String details) {
		notifier.showReleaseInfo(issue, preferenceKey, details);
	}

	@Override
	public void notifyVersionUpgradeRequired(@NotNull String newVersion, @NotNull String details, int buildNumber) {
		notifier.showLinkNotice(newVersion, details, buildNumber, infoUrl);
	}
}
