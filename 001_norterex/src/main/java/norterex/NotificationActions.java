/*
 * Callbacks around a notification: one decides whether it is published, and two react to
 * publishing and hiding.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NotificationActions {
    boolean shouldPublish(@NotNull Notification2 notification);

    void onPublish(@NotNull Notification2 notification);
    void onHide(@NotNull Notification2 notification);
}
