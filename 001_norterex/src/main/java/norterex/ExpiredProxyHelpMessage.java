/*
 * Builds the expired-license notification that sends the user to check the internet connection and
 * proxy settings. It is a LicenseUpdateJob bound to the parent callback's update checker, and
 * describe writes its two sentences to the details sink.
 */
package norterex;

import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

class ExpiredProxyHelpMessage extends LicenseUpdateJob {
	final ExpiredLicenseCallback parent;
	final SimpleDateFormat dateFormat;

	ExpiredProxyHelpMessage(ExpiredLicenseCallback parent, String shortDescription, Severity critical, NotificationHandler owner, SimpleDateFormat dateFormat) {
		this.parent = parent;
		this.dateFormat = dateFormat;
		super(parent.updateChecker, shortDescription, critical, owner);
	}

	@Override
	public void describe(@NotNull ValueSink details, @NotNull ActionSink buttons) {
		// The expiry date is read from the parent callback on each describe and formatted with the
		// injected SimpleDateFormat.
		details.getLogger("Your " + GitUser.getAuthorEmail() + " subscription license expired on " + dateFormat.format(parent.expiryDate) + ".");
		details.setIndex(2);
		details.getLogger("Please ensure you are connected to the internet and the proxy is configured correctly in the Preferences. Alternatively, you may register the new license file received by email.");
	}
}
