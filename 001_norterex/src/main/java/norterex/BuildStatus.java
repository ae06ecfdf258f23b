package norterex;

/**
 * An enum containing all possible stati for a jenkins build.
 */
public enum BuildStatus {
  /**
   * The names are lower case and do not equal the Jenkins result strings. parseStatus maps
   * "SUCCESS" to success.
   */
  success,
  failure,
  /**
   * The build is scheduled or running, status not yet known.
   */
  pending,
  /**
   * The build has a different status than the ones listed above.
   */
  other;
}
