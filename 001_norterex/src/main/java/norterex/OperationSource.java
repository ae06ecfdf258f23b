package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Describes a queued command: its display name, log filtering, and optional success message,
 * patterns and scope.
 */
public interface OperationSource {
  String getName();
  
  boolean shouldLog(String line);
  
  @Nullable
  String getSuccessMessage();
  
  @Nullable
  OutputPatterns getOutputPatterns();
  
  boolean isSilent();
  
  @Nullable
  ShellScope getCallback();
  
  boolean isBackground();

  /** Whether its output is shown in a dialog once it succeeded. */
  boolean isCancellable();
}
