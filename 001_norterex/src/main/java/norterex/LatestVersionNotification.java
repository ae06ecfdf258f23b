/*
 * Notification whose body is the fixed sentence saying the latest version is already in use; it
 * takes the owner argument but does not keep it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LatestVersionNotification extends Notification2 {
	LatestVersionNotification(AbstractUpdateCheckHandler owner, String key, String title, String shortText,
			Severity severity, Dispatcher dispatcher, boolean closable,
	        NotificationHandler handler) {
		super(key, title, shortText, severity, dispatcher, closable, handler);
	}

	@Override
	public void describe(@NotNull ValueSink builder, @NotNull ActionSink sink) {
		builder.getLogger("You are already using the latest version.");
	}
}
