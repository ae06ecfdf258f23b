/*
 * Confirmation handler that runs the about tab's onUpgrade callback when its resetCache hook
 * fires.
 */
package norterex;

// Upgrade Installation
class UpgradeAction extends OptionHandler2 {

	final UpgradeInstallationButton button;

	UpgradeAction(UpgradeInstallationButton button) {
		this.button = button;
	}
	@Override
	protected void resetCache() {
		button.aboutTab.onUpgrade.run();
	}
}
