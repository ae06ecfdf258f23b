package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Used from 3 days before the subscription license expires. Nothing is shown before the expiry
 * date; afterwards an unreachable server gets the proxy hint, and a server without a renewed
 * license gets the email hint from 2 days after expiry and the renew warning from 7 days after.
 */
class ExpiredLicenseCallback extends LicenseUpdateCallback {
	final LicenseUpdateChecker updateChecker;
	private final NotificationHandler handler;
	private final long now;
	private final long nextDisplay;
	final Date expiryDate;
	final LicenseDetails details;
	private final long stopWarning;

	ExpiredLicenseCallback(LicenseUpdateChecker checker, NotificationHandler handler, long now, long nextDisplay, Date expiryDate, LicenseDetails details, long stopWarning) {
		super(checker, handler);
		this.updateChecker = checker;
		this.handler = handler;
		this.now = now;
		this.nextDisplay = nextDisplay;
		this.expiryDate = expiryDate;
		this.details = details;
		this.stopWarning = stopWarning;
	}

	@Override
	public void onError() {
		// Before the expiry date a failed update shows nothing, so a short outage stays silent.
		if (now < expiryDate.getTime()) {
			return;
		}
		new ExpiredProxyHelpMessage(this, "Your license could not be updated.", severity(), handler, dateFormat()).show();
	}

	@Override
	public void onUnchanged() {
		// nextDisplay spaces out the unchanged-license notices; earlier calls show nothing.
		if (now < nextDisplay) {
			return;
		}
		if (now < stopWarning) {
			new ExpiredRenewalEmailMessage(this, "Your license has not been renewed.", severity(), handler, dateFormat()).show();
		} else {
			new ExpiredRenewWarningMessage(this, "Your license has expired.", severity(), handler, dateFormat()).show();
		}
	}

	private Severity severity() {
		// From stopWarning on, severity rises to ERROR, the same moment onUnchanged switches to
		// the renew warning.
		return now < stopWarning ? Severity.WARNING : Severity.ERROR;
	}

	private static SimpleDateFormat dateFormat() {
		// A new formatter for each message, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared; the US locale keeps English month names.
		return new SimpleDateFormat("MMMM d yyyy", Locale.US);
	}
}
