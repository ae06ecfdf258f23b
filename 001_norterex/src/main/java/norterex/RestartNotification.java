/*
 * Shows a warning notification raised when a newly fetched license extends validity. Its single
 * action reads Restart or Exit depending on the restart handler. Both labels use the "restart" id,
 * and handleAction answers that id by calling the handler's check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RestartNotification extends Notification2 {

    final ActivationManager activationManager;

    RestartNotification(ActivationManager activationManager, String id, String title, String message, Severity severity,
            Dispatcher dispatcher, boolean dismissible, NotificationHandler notificationHandler) {
        super(id, title, message, severity, dispatcher, dismissible, notificationHandler);
        this.activationManager = activationManager;
    }

    @Override
    public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
        sink.getLogger("A new license certificate with a prolongued validity has been fetched. Please restart to apply.");

        // restartHandler is set by ActivationManager.setNotifications, which must have run before
        // this notification is described.
        if (this.activationManager.restartHandler.isEnabled()) {
            actions.addAction("Restart " + GitUser.getAuthorEmail(), "restart");
        } else {
            actions.addAction("Exit " + GitUser.getAuthorEmail(), "restart");
        }
    }

    @Override
    public void handleAction(@NotNull String action) {
        if (action.equals("restart")) {
            this.activationManager.restartHandler.check();
        }
    }
}
