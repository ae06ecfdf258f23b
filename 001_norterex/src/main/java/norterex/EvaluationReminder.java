/*
 * Each maybeRemind call decides whether the evaluation from ActivationManager warrants a dialog or
 * only a notification. Days left come from daysUntil, which may add a simulated clock jump taken
 * from system properties. Inside the reminder window, a running evaluation shows a dialog at most
 * once per day. Before expiry that is ContinueReminderDialog, up to seven days after it
 * ExpiredGraceDialog, and later ExpiredRegisterDialog. These dialogs call back into
 * openEvaluationRequest and read licenseManager for the Copy Evaluation-ID link.
 */
package norterex;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Reminds the user of an ending or expired evaluation with dialogs and
 * notifications.
 */
public final class EvaluationReminder {
  // Simulated clock jump applied when computing the remaining days.
  private static final int clockJumpDays =
      SystemProperties.getInt("evaluation.simulateClockJumpDays", 0, 100, 0);
  /**
   * Percent chance, checked on every daysUntil call, that the simulated jump is applied. At 100 it
   * always applies and at 0 it never does.
   */
  private static final int clockJumpProbability =
      SystemProperties.getInt("evaluation.simulateClockJumpProbability", 0, 100, 100);

  final ActivationManager licenseManager;
  private final NotificationService owner;
  private final Executor executor;
  private final AppRestarter productInfo;

  /**
   * Time of the last dialog shown by remindIfDue. It starts at 0, so the first due check always
   * shows a dialog.
   */
  private long lastReminderTime;

  public static void showExpiryNotice(@NotNull RegistrationLink registration,
                                      @NotNull final List copyText) {
    ExpiryNoticeDialog dialog = new ExpiryNoticeDialog(registration, copyText);
    dialog.show(OptionHandler.NO_OP);
  }

  /**
   * Whole days from now until {@code ends}, rounded down; negative once
   * {@code ends} has passed.
   */
  public static int daysUntil(@NotNull Date ends) {
    long endsMs = ends.getTime();
    long nowMs = System.currentTimeMillis();
    int jumpDays = 0;
    // A random draw below clockJumpProbability decides whether the jump counts for this call.
    if (clockJumpDays >= 0 && Math.random() * 100 < clockJumpProbability) {
      jumpDays = clockJumpDays;
    }
    long dayMs = 24 * 60 * 60 * 1000L;
    // The jump only moves "now" forward, and floorDiv rounds toward negative infinity. An end 1 ms
    // in the past gives -1, not 0. An end 36 hours ahead gives 1, and with a 2-day jump it gives
    // -1.
    long days = Math.floorDiv(
        endsMs - (nowMs + Math.max(0, dayMs * jumpDays)),
        dayMs);
    return (int) (days);
  }

  @NotNull
  public static String buildEndMessage(int remaining) {
    StringBuilder builder = new StringBuilder();
    // The product name comes from GitUser.getAuthorEmail. A value of 0 reads "today" and 1 reads
    // "tomorrow". Anything else, negatives included, reads "in N days"; for example, 5 gives "ends
    // in 5 days.".
    builder.append("Your ").append(GitUser.getAuthorEmail()).append(" evaluation ends ");
    if (remaining == 0) {
      builder.append("today");
    } else if (remaining == 1) {
      builder.append("tomorrow");
    } else {
      builder.append("in ").append(remaining).append(" days");
    }
    builder.append(".");
    String message = builder.toString();

    return message;
  }

  public static void addCopyIdLink(@NotNull final List licenseIds, @NotNull ButtonPanel panel) {
    String linkHtml = "<a href=\"id\">Copy Evaluation-ID</a>";
    panel.addLink(linkHtml, e -> LicenseInfoUi.copyIds(licenseIds));
  }

  public EvaluationReminder(
      @NotNull ActivationManager licenseManager,
      @NotNull NotificationService owner,
      @NotNull Executor executor,
      @NotNull AppRestarter productInfo) {
    this.licenseManager = licenseManager;
    this.owner = owner;
    this.executor = executor;
    this.productInfo = productInfo;
  }

  /**
   * Shows the reminder dialog when it is due, otherwise the reminder
   * notification. Returns whether the dialog was shown.
   */
  public boolean maybeRemind(ShellScope completion) {
    // A shown dialog suppresses the notification for this call.
    if (remindIfDue(completion)) {
      return true;
    } else {
      showNotification(completion);
      return false;
    }
  }

  private boolean remindIfDue(ShellScope completion) {
    EvaluationInfo evaluationInfo = licenseManager.getEvaluation();
    if (evaluationInfo == null) return false;

    int daysLeft = daysRemaining(evaluationInfo);

    // The reminder window defaults to a third of the evaluation length and can be overridden by
    // property. For example, 30 evaluation days give a window of 10.
    int reminderDays =
        SystemProperties.getInt("evaluation.reminder.days",
            1,
            30,
            EvaluationClient.getEvaluationDays() / 3);
    // Outside the window no dialog is shown, and maybeRemind falls back to the notification.
    if (daysLeft > reminderDays) return false;

    long now = System.currentTimeMillis();
    // While days left are zero or more, the dialog is shown at most once per ONE_DAY_MILLIS. Once
    // expired (negative days), every call shows it again.
    if (now < lastReminderTime + ONE_DAY_MILLIS && daysLeft >= 0) return false;
    // The time is recorded only when a dialog is actually about to be shown.
    lastReminderTime = now;

    RegistrationLink link = reminderNotification();
    showReminder(daysLeft, link, completion);
    return true;
  }

  private int daysRemaining(EvaluationInfo evaluationInfo) {
    return daysUntil(evaluationInfo.getDate());
  }

  /**
   * Unlike the dialog, the notification has no daily throttle here. It is built on every call that
   * passes the day check below.
   */
  private void showNotification(ShellScope completion) {
    EvaluationInfo evaluationInfo = licenseManager.getEvaluation();
    if (evaluationInfo == null) return;

    RegistrationLink link = reminderNotification();

    int daysLeft = daysRemaining(evaluationInfo);
    int reminderDays =
        SystemProperties.getInt("evaluation.notification.days", 0, 30, 3);
    // The notification appears only after reminderDays of the evaluation have passed. With 30
    // evaluation days and the default of 3, daysLeft must be 27 or fewer.
    if (daysLeft > EvaluationClient.getEvaluationDays() - reminderDays) return;

    // The notification's id carries the evaluation's end date.
    final String text = buildEndMessage(daysLeft);

    ReminderDialog group = new ReminderDialog(
        this,
        "demo-reminder-" + evaluationInfo.getDate(),
        null,
        text,
        Severity.INFO,
        null,
        true,
        owner,
        link,
        completion);
    group.show();
  }

  @NotNull
  private RegistrationLink reminderNotification() {
    // The link is looked up under a fixed key. Its purchaseUrl and registerUrl feed
    // buildRegistrationText.
    RegistrationLink link = licenseManager.getLicenseEvents().
        linkFor("evaluationReminderNotification");
    return link;
  }

  private void showReminder(int remaining, RegistrationLink link, ShellScope handler) {
    // remaining is negative after expiry, so expired counts the days past the end; for example, -3
    // gives 3.
    int expired = -remaining;

    // More than a week after expiry only Register or Exit are offered.
    if (expired > 7) {
      showExpiredReminder(link, handler);
    } else {
      String registrationText = buildRegistrationText(link);

      // From 1 to 7 days past the end, the grace dialog with a delayed Continue is shown. Zero or
      // fewer means not yet expired and goes to the Continue dialog.
      if (expired > 0) {
        MessageDialog dialog = new ExpiredGraceDialog(
            this,
            67680,
            MessageDialog.warningType,
            "scEvaluationReminderExpiredGrace",
            "Evaluation",
            "Your evaluation has already expired.",
            registrationText,
            handler,
            expired);

        dialog.setActionHandlers(new DialogOptions(), BrowserHyperlinkHandler.LINK_ACTION);
        dialog.show(OptionHandler.NO_OP);
      } else {
        // A warning icon is used for 0, 1 or 2 days left, an info icon otherwise.
        String message = buildEndMessage(remaining);
        MessageDialog dialog = new ContinueReminderDialog(
            this,
            remaining < 3 ? MessageDialog.warningType : MessageDialog.infoType,
            "scEvaluationReminderContinue",
            "Evaluation",
            message,
            registrationText,
            "Register",
            "Continue",
            true,
            handler);

        dialog.setActionHandlers(new DialogOptions(), BrowserHyperlinkHandler.LINK_ACTION);
        dialog.show(OptionHandler.NO_OP);
      }
    }
  }

  private void showExpiredReminder(RegistrationLink link, ShellScope handler) {
    String message = buildRegistrationText(link);
    // The platform's shell scope is the dialog's own scope. The caller's handler is kept
    // separately for the license page that Register opens.
    MessageDialog dialog = new ExpiredRegisterDialog(
        this,
        MessageDialog.warningType,
        "scEvaluationReminderExpiredRegister",
        "Evaluation",
        "Your evaluation has already expired.",
        message,
        "Register",
        "Exit",
        true,
        DisplayManager.getPlatformHelper().getShellScope(),
        handler);
    dialog.setActionHandlers(new DialogOptions(), BrowserHyperlinkHandler.LINK_ACTION);
    dialog.show(OptionHandler.NO_OP);
  }

  /**
   * Shared entry from all three dialogs to the license page. The completion scope passed in goes
   * to LicensePage unchanged.
   */
  final void openEvaluationRequest(ShellScope completion) {
    LicensePage page = new LicensePage(
        null,
        licenseManager,
        executor,
        productInfo,
        completion);
    page.show(OptionHandler.NO_OP);
  }

  @NotNull
  private static String buildRegistrationText(RegistrationLink link) {
    // Each bracketed pair is a URL followed by its link text, built from the registration link's
    // purchase and register URLs.
    String result = "To use " + GitUser.getAuthorEmail() + ", you will have to register a " +
        "license file.\n\nIn a commercial environment you need to [" + link.purchaseUrl + " purchase a " +
        "license].\n\nFor [" + link.registerUrl + " certain uses] we grant free licenses.";
    return result;
  }

  /**
   * Length of one day, used by the once-per-day dialog throttle in remindIfDue.
   */
  private static final long ONE_DAY_MILLIS = 86400000L;
}
