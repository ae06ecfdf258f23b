package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A notification handler that does nothing: update notices are neither shown nor dismissed in this
 * window.
 */
class BlameListener implements NotificationHandler {

    BlameListener(BlameContext environment) {
    }

    @Override
    public void onShow(@NotNull Notification2 nextUpdate, int total) {
    }

    @Override
    public void onDismiss(@NotNull Notification2 nextUpdate) {
    }


}
