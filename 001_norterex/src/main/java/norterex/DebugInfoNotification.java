package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Dummy notification shown with the system property debug.dummyNotifications.
 */
class DebugInfoNotification extends Notification2 {
	/**
	 * handleAction recognises the hide click only by this id, so every other action id falls
	 * through to the base class.
	 */
	private final String hideActionId = createActionId("hide");
	final NotificationService service;

	DebugInfoNotification(AppStartup owner, String id, String qualifier, String title, Severity severity, Dispatcher dispatcher, boolean closable, NotificationHandler handler, NotificationService service) {
		super(id, qualifier, title, severity, dispatcher, closable, handler);
		this.service = service;
	}

	@Override
	public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
		sink.getLogger("This is a dummy notification for testing the notification area.");
		actions.addAction("Hide for a Day", hideActionId);
		actions.addSeparator();
		actions.addRemindLaterAction();
		actions.addSeparator();
		actions.addCloseAction();
	}

	@Override
	public void handleAction(@NotNull String action) {
		if (action.equals(hideActionId)) {
			// The 1 goes with the "Hide for a Day" label that describe gives this action.
			service.snooze(this, 1);
		} else {
			// The remind-later and close actions from describe are handled here by the inherited
			// code.
			super.handleAction(action);
		}
	}
}
