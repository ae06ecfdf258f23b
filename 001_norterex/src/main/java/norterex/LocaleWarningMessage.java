/*
 * A notification advising to set LC_ALL, or both LC_CTYPE and LANG, to a value ending in ".UTF-8"
 * when non-ASCII file names appear garbled. The appStartup argument is not passed on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LocaleWarningMessage extends Notification2 {
	LocaleWarningMessage(
			AppStartup appStartup,
			String id,
			String title,
			String fallbackText,
			Severity severity,
			Dispatcher dispatcher,
			boolean bold,
			NotificationHandler notificationHandler) {

		super(
				id,
				title,
				fallbackText,
				severity,
				dispatcher,
				bold,
				notificationHandler);
	}

	@Override
	public void describe(
			@NotNull ValueSink sink,
			@NotNull ActionSink actions) {

		sink.getLogger(
				"If you experience problems with garbled file names/paths containing non-US-ASCII characters," +
				" consider to set the environment variables ");
		sink.setLabel("LC_ALL");
		sink.getLogger(", or both ");
		sink.setLabel("LC_CTYPE");
		sink.getLogger(" and ");
		sink.setLabel("LANG");
		sink.getLogger(" to a country code which ends with \"");
		sink.setLabel(".UTF-8");
		sink.getLogger("\".");

		// After the text, finish is called on the action sink without adding any action.
		actions.finish();
	}
}
