/*
 * Notification whose body is the message string given at construction, written to the value sink
 * by describe; it takes the owner argument but does not keep it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MessageNotification extends Notification2 {
	final String message;

	MessageNotification(AbstractUpdateCheckHandler owner, String key, String title, String shortText,
			Severity severity, Dispatcher dispatcher,
			boolean closable,
			NotificationHandler handler, String message) {
		super(key, title, shortText, severity, dispatcher, closable, handler);
		this.message = message;
	}

	@Override
	public void describe(@NotNull ValueSink builder, @NotNull ActionSink sink) {
		builder.getLogger(message);
	}
}
