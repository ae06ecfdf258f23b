/*
 * A notification whose body says the license file was created wrongly, asks the user to download
 * and register it again, and states when the current license expires. The expiry date is the only
 * state it adds to Notification2.
 */
package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

class LicenseErrorMessage extends Notification2 {
	LicenseErrorMessage(
			AppStartup appStartup,
			String id,
			String title,
			String fallbackText,
			Severity severity,
			Dispatcher dispatcher,
			boolean bold,
			NotificationHandler notificationHandler,
			Date expiryDate) {

		super(
				id,
				title,
				fallbackText,
				severity,
				dispatcher,
				bold,
				notificationHandler);

		this.expiryDate = expiryDate;
	}

	@Override
	public void describe(
			@NotNull ValueSink sink,
			@NotNull ActionSink actions) {

		// Full month name, unpadded day and four-digit year in English, whatever the default
		// locale is.
		final String date = new SimpleDateFormat("MMMM d yyyy", Locale.US).format(expiryDate);

		sink.getLogger("Due to an error your license file has been incorrectly created.");
		sink.setIndex(2);

		sink.getLogger("Please");
		sink.setIndex(1);
		sink.setFlag(false);
		// Plain text goes through getLogger while "download", "again", "Help | Register" and the
		// expiry sentence go through setPath, interleaved in reading order with setIndex and
		// setFlag calls between the parts.
		sink.setPath("download");
		sink.getLogger(" the license file ");
		sink.setPath("again");
		sink.getLogger(" from the link of the latest Cleverbridge email and");
		sink.setIndex(1);
		sink.setFlag(false);

		sink.getLogger("register it using ");
		sink.setPath("Help | Register");
		sink.getLogger(".");

		sink.setIndex(2);
		sink.setPath("The currently registered license will expire on " + date + ".");

		sink.setIndex(2);
		sink.getLogger("Sorry for the inconvenience.");
	}

	final Date expiryDate;
}
