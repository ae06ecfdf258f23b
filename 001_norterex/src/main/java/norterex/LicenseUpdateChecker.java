/*
 * Decides how often to ask the license server for a newer subscription license, based on the
 * stored license's date. While that date is unknown or more than three days away, scheduleCheck
 * re-queues itself hourly through DelayedTask. Each of those passes contacts the server only once
 * the 30-day or 1-day interval since the last recorded check has passed. Closer to the date, or
 * past it, the check runs at once with an ExpiredLicenseCallback. currentJob is shared with
 * LicenseUpdateJob.
 */
package norterex;

import java.util.Date;

/**
 * Schedules periodic checks for an updated subscription license.
 */
public final class LicenseUpdateChecker {

	private static final Logger2 log = Log.getLogger("sc.license.updater");

	final ActivationManager licenseStore;
	final NotificationHandler currentLicense;
	private final LicenseState licenseState;
	private final SubscriptionLicenseUpdater licenseUpdater;
	Notification2 currentJob;

	public LicenseUpdateChecker(NotificationHandler currentLicense, LicenseState licenseState, SubscriptionLicenseUpdater licenseUpdater, ActivationManager licenseStore) {
		this.currentLicense = currentLicense;
		this.licenseState = licenseState;
		this.licenseUpdater = licenseUpdater;
		this.licenseStore = licenseStore;
	}

	public void scheduleCheck() {
		LicenseDetails view = licenseStore.createLicenseView();
		Date validUntil = view.getIssueDate();

		if (validUntil == null) {
			checkIfIntervalElapsed(2592000000L); // 30 days
			scheduleCheckAfter(3600000L); // 1 hour
			return;
		}

		long now = System.currentTimeMillis();
		long expiry = validUntil.getTime();

		// more than 14 days left
		if (now < expiry - 1209600000L && !SubscriptionLicenseUpdater.checkForLatest) {
			checkIfIntervalElapsed(2592000000L);
			scheduleCheckAfter(3600000L);
			return;
		}

		// more than 3 days left
		if (now < expiry - 259200000L && !SubscriptionLicenseUpdater.checkForLatest) {
			checkIfIntervalElapsed(86400000L); // 1 day
			scheduleCheckAfter(3600000L);
			return;
		}

		long nextDisplay = expiry + 172800000L; // 2 days

		// This branch skips the interval test and does not queue another pass here. The callback
		// gets expiry plus 2 days and expiry plus 7 days.
		final LicenseUpdateCallback updateCallback = new ExpiredLicenseCallback(this, currentLicense, now, nextDisplay, validUntil, view, expiry + 604800000L);

		runCheck(updateCallback);
	}

	private void scheduleCheckAfter(long timeMS) {
		DelayedTask.startDelayed(timeMS, this::scheduleCheck);
	}

	private void checkIfIntervalElapsed(long backoffMS) {
		long retryWithBackoffTime = licenseState.getLastCheckTime() + backoffMS;
		long now = System.currentTimeMillis();
		// Too soon since the last check means no request on this pass; the hourly reschedule still
		// happens in the caller.
		if (now < retryWithBackoffTime) {
			return;
		}

		runCheck(new LicenseUpdateCallback(this, currentLicense));
	}

	private void runCheck(LicenseUpdateCallback callback) {
		log.info("Checking for new license");

		SignedLicense license = licenseStore.loadLicense(false);
		// With no stored license no request is sent. For a plain LicenseUpdateCallback, onError is
		// the listener's empty default.
		if (license == null) {
			callback.onError();
			return;
		}

		licenseUpdater.checkLicense(callback, license);
	}
}
