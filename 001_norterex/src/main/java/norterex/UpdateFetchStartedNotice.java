/*
 * Notification shown when a version download starts. Its describe adds a single sentence telling
 * the user that another notice will follow once the download succeeds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UpdateFetchStartedNotice extends Notification2 {

    UpdateFetchStartedNotice(AbstractUpdateCheckHandler owner, String handler, String label, String description, String busyState, Severity severity,
                             Dispatcher dispatcher, boolean userVisible, NotificationHandler acknowledgement) {
        super(handler, label, description, busyState, severity, dispatcher,
                userVisible, acknowledgement);
    }

    @Override
    public void describe(@NotNull ValueSink valueSink, @NotNull ActionSink actionSink) {
        if (valueSink == null) {
            throwNotNull(0);
        }
        if (actionSink == null) {
            throwNotNull(1);
        }
        // The text goes to the sink through getLogger, and no actions are added to actionSink.
        valueSink.getLogger("After the new version has been downloaded successfully, you will be notified again.");
    }

    /**
     * Index 1 (actionSink) reports argument 1, and index 0 or any other reports argument 0.
     */
    private static void throwNotNull(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 1:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
        }

        String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(msg);
    }
}
