/*
 * Three commit scope constants with no fields or behavior.
 */
package norterex;

public enum CommitScope {
  selected,
  history,
  auxiliary
}
