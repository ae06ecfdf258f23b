/*
 * Decides whether notifications may be shown: suppressUntil blocks one until a time that
 * canPublishAt checks, and suppress marks one for isSuppressed to report.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NotificationFilter {
    void suppressUntil(@NotNull Notification2 original, long at);
    boolean canPublishAt(@NotNull Notification2 inGroup, long now);

    void suppress(@NotNull Notification2 notification);
    boolean isSuppressed(@NotNull Notification2 notification);

    /**
     * Default implementation that publishes all notifications.
     */
    NotificationFilter DEFAULT = new NoOpNotificationFilter();
}
