package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Callbacks for when a notification is shown or dismissed.
 */
public interface NotificationHandler {
    void onShow(@NotNull Notification2 notification, int displayIndex);
    void onDismiss(@NotNull Notification2 notification);
}
