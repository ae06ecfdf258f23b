package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Results of a check for new versions started by the user: a new build or major version is
 * offered in a dialog, and an empty result or an error is reported as well.
 */
class UpdateCallback implements UpdateListener {
	final UpdateChecker checker;
	final UpdateSettings settings;
	final ShellScope context;
	final UrlOpener request;
	/** Whether this check reported a new build, major version or info. */
	private boolean reported;

	UpdateCallback(UpdateChecker checker, UpdateSettings settings, ShellScope context, UrlOpener request) {
		this.checker = checker;
		this.settings = settings;
		this.context = context;
		this.request = request;
	}

	@Override
	public void onVersion(@NotNull ReleaseInfo newest) {
		reported = true;
		ResourceInfo buildInfo = checker.fetchBuildInfo(newest);
		if (buildInfo == null) {
			MessageDialogs.showErrorLater("qUpdateCheckNewVersion", UpdateTexts.checkNewVersionText(), checker.describeNewVersion(newest),
			                        "Please download and install it from " + checker.expandUrl(newest.getInfoUrl()), false, context);
			return;
		}
		OptionDialog dialog = new OptionDialog("qUpdateCheckNewVersion", UpdateTexts.checkNewVersionText(), checker.describeNewVersion(newest),
		                                       UpdateChecker.describeNewBuild(newest), "Download and Install", false, context);
		// The choice to download automatically is offered only while it is not the mode already.
		boolean upgradeAllowed = settings.getMode() != UpdateAction.DOWNLOAD;
		if (upgradeAllowed) {
			dialog.setCheckBox("Download new versions automatically", false);
		}
		dialog.show(new UpgradeTask(this, upgradeAllowed, dialog, buildInfo, newest));
	}

	@Override
	public void onInfo(@NotNull UpdateDescriptor description) {
		reported = true;
		checker.licensePolicy.showUpdatePrompt(description.getTitle(), description.getVersion(), description.getDescription(),
		                                       checker.expandUrl(description.getUrl()), description.getKind(), settings);
	}

	@Override
	public void onMajor(@NotNull ReleaseDescriptor major) {
		reported = true;
		String text = UpdateChecker.describeUpgrade(checker.buildDate, major, checker.licensePolicy);
		if (!checker.canUpgradeMajor(major)) {
			MessageDialogs.showErrorLater("qUpdateCheckNewMajorVersion", UpdateTexts.checkNewVersionText(), "Version " + major.getTitle() + " is available.",
			                        text, false, context);
			return;
		}
		OptionDialog dialog = new OptionDialog("qUpdateCheckNewMajorVersion", UpdateTexts.checkNewVersionText(), "Version " + major.getTitle() + " is available.",
		                                       text, "Download and Install", false, context);
		boolean upgradeAllowed = settings.getMode() != UpdateAction.DOWNLOAD;
		if (upgradeAllowed) {
			dialog.setCheckBox("Download new versions automatically", false);
		}
		dialog.show(new MajorUpgradeTask(this, upgradeAllowed, dialog, major));
	}

	@Override
	public void onError(@NotNull String message, @NotNull IOException exception) {
		MessageDialogs.showError("qUpdateCheckFailed", UpdateTexts.checkNewVersionText(), message, exception.getMessage(), false, context);
	}

	/**
	 * Called after each successful check; it tells that nothing new was found when nothing was
	 * reported.
	 */
	@Override
	public void resetCache() {
		if (reported) {
			return;
		}
		MessageDialogs.showErrorLater("qUpdateCheckNoNewVersion", UpdateTexts.checkNewVersionText(), "No newer version found.",
		                        "You are already using the latest version.", false, context);
	}
}
