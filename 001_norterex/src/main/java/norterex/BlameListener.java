/*
 * Serves as the update checker's notification handler for a blame window; its snooze and publish
 * callbacks leave the window unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BlameListener implements NotificationHandler {

    BlameListener(BlameContext environment) {
    }

    @Override
    public void snooze(@NotNull Notification2 nextUpdate, int total) {
    }

    @Override
    public void publish(@NotNull Notification2 nextUpdate) {
    }


}
