package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Dummy notification shown with the system property debug.dummyNotifications.
 */
class DebugErrorNotification extends Notification2 {
	DebugErrorNotification(AppStartup owner, String id, String qualifier, String title, Severity severity, Dispatcher dispatcher, boolean closable, NotificationHandler handler) {
		super(id, qualifier, title, severity, dispatcher, closable, handler);
	}

	@Override
	public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
		sink.getLogger("This is a dummy notification for testing the notification area.");
		// Offers remind-later, then a separator, then close, in that order.
		actions.addRemindLaterAction();
		actions.addSeparator();
		actions.addCloseAction();
	}
}
