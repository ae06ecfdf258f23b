package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Progress state of a running command: {@link ProgressDisplayWriter} writes progress, total and text
 * under {@link #lock} and then asks the notifier to show the new state.
 */
class ProgressDisplay {
    final Object lock = new Object();
    long progress;
    long total;
    @Nullable
    String text;
    final Notifier notifier;

    ProgressDisplay(@NotNull Notifier notifier) {
        this.notifier = notifier;
    }

    /**
     * Shows the current state of a display; called after each change, outside the lock.
     */
    interface Notifier {
        void requestUpdate();
    }
}
