package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Notification shown during the evaluation: the title tells when it ends, the text explains the
 * registration, and the actions register, purchase a license or remind later.
 */
class ReminderDialog extends Notification2 {

  /**
   * Each instance creates its own action id, so register clicks go only to this notification.
   */
  private final String registerAction = createActionId("register");
  final EvaluationReminder owner;
  final RegistrationLink link;
  final ShellScope completion;

  ReminderDialog(EvaluationReminder owner,
                 String id,
                 @Nullable String qualifier,
                 String title,
                 Severity severity,
                 @Nullable Dispatcher dispatcher,
                 boolean closable,
                 NotificationHandler handler,
                 RegistrationLink link,
                 ShellScope completion) {
    super(id, qualifier, title, severity, dispatcher, closable, handler);
    this.owner = owner;
    this.link = link;
    this.completion = completion;
  }

  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    // The text is built on each describe call.
    sink.getLogger("To use " + GitUser.getAuthorEmail() + " after the evaluation, you will have to register a license file.");
    actions.addAction("Register", registerAction);
    actions.addSeparator();
    // A URL as action id is opened in the browser by the default handling.
    actions.addAction(link.label, link.purchaseUrl);
    actions.addSeparator();
    actions.addRemindLaterAction();
  }

  @Override
  public void handleAction(@NotNull String action) {
    if (registerAction.equals(action)) {
      // The license page gets the reminder's completion, as the reminder dialogs hand it on.
      owner.openEvaluationRequest(completion);
    } else {
      // Other ids, such as remind later and the purchase URL, go to the default handling.
      super.handleAction(action);
    }
  }
}
