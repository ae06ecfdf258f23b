/*
 * Error notification for a download that cannot be applied. describe explains that the
 * installation could not be upgraded and appends the message and details of the failure held by
 * the task that created the notice.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UpdateUpgradeFailedNotice extends Notification2 {

    final UpdateDownloadCompleteTask fetchTask;

    UpdateUpgradeFailedNotice(UpdateDownloadCompleteTask fetchTask, String handler, String label, String description, Severity severity, Dispatcher dispatcher, boolean userVisible, NotificationHandler notificationSink) {
        // The task is kept so that describe can read its failure later.
        this.fetchTask = fetchTask;
        super(handler, label, description, severity, dispatcher, userVisible, notificationSink);
    }

    @Override
    public void describe(@NotNull ValueSink valueSink, @NotNull ActionSink actionSink) {
        if (valueSink == null) {
            throwNotNull(0);
        }

        if (actionSink == null) {
            throwNotNull(1);
        }

        // The output is the lead sentence, two newlines and the failure message. A space and the
        // details follow only when trimToNull leaves text, so details that are all blanks add
        // nothing.
        valueSink.getLogger("Your " + GitUser.getAuthorEmail() + " installation needs to be upgraded, but this is not possible due to following reason:");
        valueSink.getLogger("\n\n");
        valueSink.getLogger(this.fetchTask.failure.getMessage());
        String details = StringUtils.trimToNull(this.fetchTask.failure.getDetails());
        if (details != null) {
            valueSink.getLogger(" ");
            valueSink.getLogger(details);
        }

    }

    /**
     * Index 1 (actionSink) reports argument 1, and every other index reports argument 0.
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
