package norterex;

/**
 * How lines of a commit message that look like comments are treated: kept as they are, stripped
 * after asking, or always stripped.
 */
public enum SubjectChoice {
  /**
   * Declaration order fixes the ordinals and the order of values().
   */
  LITERAL,
  ASK,
  DISCARD
}
