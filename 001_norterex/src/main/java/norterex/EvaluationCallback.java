/*
 * Declares the five outcomes EvaluationRequester reports: a received license, an unavailable
 * evaluation with a link and the client, expiry, an earlier request, and other failures with a
 * retry flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the outcome of an evaluation-license request.
 */
public interface EvaluationCallback {
  void onLicenseReceived(@NotNull Evaluation evaluation);

  void onEvaluationUnavailable(@NotNull String message, @NotNull String linkTarget, @NotNull EvaluationClient fetcher);

  void onExpired();

  void onAlreadyRequested();

  void onRequestFailed(@NotNull String title, @NotNull String message, boolean licenseRetryable);
}
