package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the result of the push check once it is known, on the UI thread.
 */
public interface AsyncContinuation {
  /**
   * Called on the UI thread, so it may update widgets directly.
   */
  void continueWith(@NotNull PushCheckResult result);
}
