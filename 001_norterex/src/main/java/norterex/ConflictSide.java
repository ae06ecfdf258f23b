package norterex;

/**
 * The enum Conflict side.
 */
public enum ConflictSide {
  /**
   * Ours conflict side.
   */
  ours,
  /**
   * Theirs conflict side.
   */
  theirs,
  /**
   * Unresolved conflict.
   */
  conflict
}
