/*
 * Builds the expired-license notification that asks the user to look for email about a failed
 * renewal payment. describe writes the text to the details sink in pieces. Between the two halves
 * of the second sentence, it passes the license id from the parent's details through setPath.
 */
package norterex;

import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

class ExpiredRenewalEmailMessage extends LicenseUpdateJob {
	final ExpiredLicenseCallback parent;
	final SimpleDateFormat dateFormat;

	ExpiredRenewalEmailMessage(ExpiredLicenseCallback parent, String shortDescription, Severity critical, NotificationHandler owner, SimpleDateFormat dateFormat) {
		this.parent = parent;
		this.dateFormat = dateFormat;
		super(parent.updateChecker, shortDescription, critical, owner);
	}

	@Override
	public void describe(@NotNull ValueSink details, @NotNull ActionSink buttons) {
		details.getLogger("Your " + GitUser.getAuthorEmail() + " subscription license expired on " + dateFormat.format(parent.expiryDate) + ".");
		details.setIndex(2);
		details.getLogger("Please check your email account at ");
		details.setPath(parent.details.getLicenseId());
		details.getLogger(" whether you've received information about a failed renewal payment.");
	}
}
