package norterex;

/**
 * Position relative to another item.
 */
public enum Placement {
  /**
   * Before, at or after the reference item.
   */
  before,
  at,
  after
}
