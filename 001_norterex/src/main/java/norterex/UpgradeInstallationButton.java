/*
 * Button that opens a confirmation dialog asking whether to upgrade the installation directory;
 * the dialog's handler, UpgradeAction, runs the about tab's onUpgrade callback. The build number
 * shown in the question is installedVersion, which AboutTab passes as the license's build number
 * rather than the number read from the install root.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

// Upgrade Installation
class UpgradeInstallationButton extends ButtonAction {

	final LicenseStatus version;
	final int installedVersion;

	final AboutTab aboutTab;

	UpgradeInstallationButton(AboutTab aboutTab, Image image, String name, LicenseStatus version, int installedVersion) {
		super(image, name);
		this.aboutTab = aboutTab;
		this.version = version;
		this.installedVersion = installedVersion;
	}
	@Override
	protected void onAction() {
		new OptionDialog("scAboutUpdateInstallation", "Upgrade Installation",
				"Do you want to upgrade the installation directory to version " + version.getDescription2() +
						" #" + installedVersion + "?", "This will take a few moments and has to restart " +
				GitUser.getAuthorEmail() + ".", "Upgrade Installation", false, aboutTab.getScope()).
				open(new UpgradeAction(this));
	}
}
