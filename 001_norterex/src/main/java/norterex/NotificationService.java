package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The application's notifications: published and snoozed here, shown by the views that read them
 * per source.
 */
public interface NotificationService extends NotificationHandler {
    /**
     * The view of the notifications that decides what is shown and hears what the user does.
     */
    @NotNull
    NotificationActions asReader();

    /**
     * A new source of notifications, for example one window.
     */
    @NotNull
    Dispatcher createSource(@NotNull String sourceName);
}
