/*
 * Default listener for one license update check. A received license goes to the checker's license
 * store and then to the onLicenseSaved hook. A server message, or a failure to store the license,
 * becomes a LabelledAction notification.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LicenseUpdateCallback implements LicenseUpdateListener {

	final LicenseUpdateChecker checker;
	private final NotificationHandler settings;

	protected LicenseUpdateCallback(LicenseUpdateChecker checker, NotificationHandler settings) {
		this.checker = checker;
		this.settings = settings;
	}

	@Override
	public final void newLicense(@NotNull SignedLicense newLicense) {
		try {
			checker.licenseStore.applyLicense(newLicense);
			onLicenseSaved();
		} catch (LicenseException2 e) {
			// Flags value 2 makes this failure show as ERROR.
			showMessage("scLicenseUpdaterFileWriteFailed", e.message, e.details, 2);
		}
	}

	@Override
	public void showMessage(@Nullable String messageProperty, String messageText, String messageInfo, int resultFlags) {
		// Only the low two bits count. Flags 6 gives 6 & 3 = 2, so ERROR, and 3 is ERROR as well.
		final int level = resultFlags & 0x003;
		final Severity severity;
		if (level == 0)
			severity = Severity.INFO;
		else if (level == 1)
			severity = Severity.WARNING;
		else
			severity = Severity.ERROR;

		new LabelledAction(this, messageText, severity, settings, messageInfo).show();
	}

	/**
	 * Hook for subclasses that runs only after applyLicense returned without throwing.
	 */
	protected void onLicenseSaved() {
	}
}
