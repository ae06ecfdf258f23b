/*
 * Notification offering a Register action. describe passes the EvaluationReminder.buildEndMessage
 * text for level and the license message to the ValueSink's getLogger, each followed by
 * setIndex(2), then lists Register, a separator and a close action. Choosing Register asks the
 * RegisterCommands scheduler to open registration for the owner's host, with scheduleDefault as
 * callback; other keys go to Notification2. dismiss and scheduleDefault both end in close.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RegisterNotification extends Notification2 {

    @NotNull
    private final String actionName;
    final int level;
    final RegisterCommands scheduler;
    final BlameFrame owner;

    RegisterNotification(BlameFrame owner, String id, String icon, String info, Severity severity, Dispatcher dispatcher, boolean visible, NotificationHandler customHandler, int level, RegisterCommands scheduler) {
        super(id, icon, info, severity, dispatcher, visible, customHandler);
        this.actionName = "register";
        this.owner = owner;
        this.level = level;
        this.scheduler = scheduler;
    }

    @Override
    public void describe(@NotNull ValueSink message, @NotNull ActionSink actions) {
        message.getLogger(EvaluationReminder.buildEndMessage(this.level));
        message.setIndex(2);
        message.getLogger(RegisterDialog.buildLicenseMessage());
        message.setIndex(2);
        actions.addAction("Register", this.actionName);
        actions.addSeparator();
        actions.addCloseAction();
    }

    @Override
    public void handleAction(@NotNull String actionKey) {
        if (this.actionName.equals(actionKey)) {
            this.scheduler.openRegistration(this::scheduleDefault, this.owner.host);
        } else {
            super.handleAction(actionKey);
        }
    }

    @Override
    public void dismiss() {
        close(0);
    }

    @Override
    protected void scheduleDefault() {
        // Levels above 10 pass 7, others 3; e.g. level 11 gives close(7), level 10 gives close(3).
        close(this.level > 10 ? 7 : 3);
    }
}
