package norterex;

/**
 * Shows whether a background operation is in progress.
 */
public interface ProgressIndicator {

  /**
   * The timeout timer sets true, and stopTracking sets false.
   */
  public void setInProgress(boolean inProgress);
}
