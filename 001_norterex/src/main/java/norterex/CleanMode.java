package norterex;

/**
 * The enum Clean mode.
 */
public enum CleanMode {
  /**
   * Untracked clean mode.
   */
  untracked,
  /**
   * Ignored clean mode.
   */
  ignored,
  /**
   * Untracked and ignored clean mode.
   */
  untrackedAndIgnored
}
