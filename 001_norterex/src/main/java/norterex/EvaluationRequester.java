/*
 * Fetches an evaluation license through EvaluationClient and delivers each outcome to an
 * EvaluationCallback through UiThreadExecutor.executeInUiThread. A fetched evaluation whose
 * validity has ended, or is simulated as expired, is rejected with a denial exception. A request
 * failure yields a link carrying the encoded request. Denials split into already-requested versus
 * expired, and other license errors become a failure message. showOtherError displays a warning
 * dialog for such failures and is separate from the fetch.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Requests an evaluation license and reports the outcome to an
 * {@link EvaluationCallback} in the UI thread.
 */
public class EvaluationRequester {

  private static final Logger2 log = Log.getLogger("sc.license.evaluationRequest");

  public static void requestEvaluation(
      @NotNull final EvaluationCallback callback,
      @NotNull final EvaluationClient fetcher,
      @NotNull final UiThreadExecutor executor) {
    try {
      LicenseRequestFailedException failureException;
      try {
        final Evaluation evaluation = fetcher.fetchEvaluation();

        if (evaluation.getValidUntil().before(new Date()) ||
            SystemProperties.getBoolean("evaluation.simulateExpired", false)) {
          // An already expired evaluation is treated as denied
          throw new LicenseDeniedException("Expired", LicenseErrorType.denied, null);
        }

        // The return skips the unavailable-evaluation path below.
        executor.executeInUiThread(() -> callback.onLicenseReceived(evaluation));
        return;
      } catch (LicenseRequestFailedException e) {
        // Declared outside the inner try and assigned once, so the lambdas below can capture it.
        failureException = e;
      }

      // The link combines the lowercased GitUser.getAuthorName with the failure's encoded request
      // as query input.
      String linkTarget = "https://www.vendor.example/" + GitUser.getAuthorName().toLowerCase() +
          "/evaluate?input=" + failureException.getEncodedRequest();
      executor.executeInUiThread(() ->
          callback.onEvaluationUnavailable(failureException.getMessage(), linkTarget, fetcher));
    } catch (LicenseDeniedException e) {
      log.warn(e.getMessage());

      // Only denials reach the specific callbacks. Other error types report a failure carrying the
      // exception's own retry flag.
      if (e.getType() == LicenseErrorType.denied) {
        // Error id ev_0006 is reported as already requested, and every other denial as expired.
        if ("ev_0006".equals(e.getErrorId())) {
          executor.executeInUiThread(() -> callback.onAlreadyRequested());
        } else {
          executor.executeInUiThread(() -> callback.onExpired());
        }
      } else {
        executor.executeInUiThread(() ->
            callback.onRequestFailed("Failed to request evaluation license.", e.getMessage(), e.isRetryable()));
      }
    } catch (LicenseException e) {
      // Any other license error is logged with its stack trace and reported as not retryable,
      // naming GitUser.getCommitterName as the contact.
      log.error(e.getMessage(), e);
      executor.executeInUiThread(() ->
          callback.onRequestFailed("Failed to request evaluation license.", "Please contact " + GitUser.getCommitterName() + ".", false));
    }
  }

  public static void showOtherError(
      @NotNull String title,
      @NotNull String detail,
      @NotNull String encodedRequest,
      boolean retry,
      @NotNull OptionHandler handler,
      @NotNull ShellScope help) {
    MessageDialog2 dialog = MessageDialog2.warn(
        "scEvaluationOtherError",
        title,
        detail,
        encodedRequest,
        false,
        help);
    // Only when retry is true does the dialog get DialogOptions and a UrlLinkAction for its links.
    if (retry) {
      DialogOptions options = new DialogOptions(false, false, false);
      dialog.setActionHandlers(options, new UrlLinkAction());
    }
    dialog.show(handler);
  }
}
