package norterex;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Results of the automatic check for new versions: in download mode a new build is fetched in the
 * background, otherwise the results become notifications; errors are only logged.
 */
class AutoCheckCallback implements UpdateListener {
	private static final Logger2 log = Log.getLogger("q.application.update");

	final UpdateChecker checker;
	final Executor executor;
	final UpdateSettings settings;
	final UrlOpener opener;

	AutoCheckCallback(UpdateChecker checker, Executor executor, UpdateSettings settings, UrlOpener opener) {
		this.checker = checker;
		this.executor = executor;
		this.settings = settings;
		this.opener = opener;
	}

	@Override
	public void onVersion(@NotNull ReleaseInfo newest) {
		// The build info is fetched in every mode, because the prompt text depends on whether one
		// exists.
		ResourceInfo buildInfo = checker.fetchBuildInfo(newest);
		// A download happens only in DOWNLOAD mode and only when the build info was found.
		// Otherwise the user is prompted.
		if (buildInfo != null && settings.getMode() == UpdateAction.DOWNLOAD) {
			new FetchBuildInfoTask(this, buildInfo, newest).run();
			// A download shows no prompt as well.
			return;
		}
		String browserUrl = checker.expandUrl(newest.getInfoUrl());
		checker.licensePolicy.showDownloadPrompt(newest.getVersion(), UpdateChecker.describeNewBuild(newest), checker.describeNewVersion(newest),
		                                         buildInfo != null ? "Use Check for New Version to install it." : "Please download and install it manually.",
		                                         browserUrl, settings);
	}

	@Override
	public void onInfo(@NotNull UpdateDescriptor description) {
		checker.licensePolicy.showUpdatePrompt(description.getTitle(), description.getVersion(), description.getDescription(),
		                                       checker.expandUrl(description.getUrl()), description.getKind(), settings);
	}

	@Override
	public void onMajor(@NotNull ReleaseDescriptor major) {
		// A major release has no version of its own here; its title is used in its place.
		checker.licensePolicy.showDownloadPrompt(major.getTitle(), "Version " + major.getTitle() + " is available.",
		                                         UpdateChecker.describeUpgrade(checker.buildDate, major, checker.licensePolicy),
		                                         "Use Check for New Version to install it.", checker.expandUrl(major.getUrl()), settings);
	}

	@Override
	public void onError(@NotNull String message, @NotNull IOException exception) {
		// Errors never reach the user and only go to the log.
		log.warn(message, exception);
	}

	/**
	 * Called when the check found nothing new.
	 */
	@Override
	public void resetCache() {
		log.info("No newer version found.");
	}
}
