package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Publishes notifications and hides them again.
 */
public interface NotificationHandler {
    void snooze(@NotNull Notification2 notification, int days);
    void publish(@NotNull Notification2 notification);
}
