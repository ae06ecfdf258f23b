/*
 * Base class for notice delegates. Subclasses must write the notification's text and actions,
 * while link handling and registration default to the shared ActionSink helpers for the given
 * notification.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class NoticeBase {
    protected abstract void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification);

    protected static String resolveText(String text) {
        return Notification2.resolveText(text);
    }

    protected void addLink(@NotNull String action, @NotNull Notification2 notification) {
        ActionSink.handleDefaultAction(action, notification);
    }

    protected void register(@NotNull Notification2 notification) {
        ActionSink.initializeDefaults(notification);
    }
}
