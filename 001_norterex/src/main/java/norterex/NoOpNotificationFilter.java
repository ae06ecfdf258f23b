/*
 * Ignores suppression requests and stores nothing; canPublishAt always returns true and
 * isSuppressed always returns false, so every notification is published.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation that publishes all notifications.
 */
class NoOpNotificationFilter implements NotificationFilter {
    @Override
    public void suppressUntil(@NotNull Notification2 notification, long at) {
    }

    @Override
    public boolean canPublishAt(@NotNull Notification2 inGroup, long now) {
        return true;
    }

    @Override
    public void suppress(@NotNull Notification2 notification) {
    }

    @Override
    public boolean isSuppressed(@NotNull Notification2 notification) {
        return false;
    }
}
