package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the actions that a notification offers, in display order. The standard actions
 * (remind later, don't show again, close) are handled by handleDefaultAction.
 */
public interface ActionSink {
	/**
	 * handleDefaultAction matches these ids by string equality.
	 */
	String REMIND_LATER = Notification2.createActionId("remind-later");
	String IGNORE = Notification2.createActionId("ignore");
	String CLOSE = Notification2.createActionId("close");

	/**
	 * The action id comes back to Notification2.handleAction when the action is clicked.
	 */
	void addAction(@NotNull String label, @NotNull String actionId);

	void addSeparator();

	void addSpacer();

	void addHint(@Nullable String text);

	void addRemindLaterAction();

	void addIgnoreAction();

	void addCloseAction();

	/**
	 * Writes out the actions added so far.
	 */
	void finish();

	/**
	 * Standard handling of an action id that the notification itself does not handle; an id
	 * containing "://" is opened in the browser.
	 */
	static void handleDefaultAction(@NotNull String action, @NotNull Notification2 notification) {
		if (action.equals(REMIND_LATER)) {
			notification.scheduleDefault();
		} else if (action.equals(IGNORE)) {
			notification.close(true);
		} else if (action.equals(CLOSE)) {
			notification.dismiss();
		} else if (action.contains("://")) {
			BrowserLauncher.open(action);
		} else {
			// Unknown ids are only logged as warnings; the notification stays as it is.
			NotificationManager.LOG.warn("Unknown action " + action + " for " + notification);
		}
	}

	/**
	 * Standard preparation before a notification is published.
	 */
	static void initializeDefaults(@NotNull Notification2 notification) {
		NotificationManager.LOG.debug("Publishing " + notification);
	}
}
