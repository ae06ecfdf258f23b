/*
 * Builds the notification for a license that has expired but keeps working for a while. describe
 * writes one sentence with two dates: the parent's expiry date, and the later valid-until date
 * from the parent's license details after which it stops.
 */
package norterex;

import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

class ExpiredRenewWarningMessage extends LicenseUpdateJob {
	final ExpiredLicenseCallback parent;
	final SimpleDateFormat dateFormat;

	ExpiredRenewWarningMessage(ExpiredLicenseCallback parent, String shortDescription, Severity critical, NotificationHandler owner, SimpleDateFormat dateFormat) {
		this.parent = parent;
		this.dateFormat = dateFormat;
		super(parent.updateChecker, shortDescription, critical, owner);
	}

	@Override
	public void describe(@NotNull ValueSink details, @NotNull ActionSink buttons) {
		details.getLogger("Your " + GitUser.getAuthorEmail() + " subscription license expired on " + dateFormat.format(parent.expiryDate) + ". Please renew your license, otherwise " + GitUser.getAuthorEmail() + " will stop working on " + dateFormat.format(parent.details.getValidUntil()) + ".");
	}
}
