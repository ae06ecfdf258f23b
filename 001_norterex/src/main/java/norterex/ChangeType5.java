package norterex;

/**
 * The kind of change made to a file.
 */
public enum ChangeType5 {
  ADDITION, MODIFICATION, REMOVAL, RENAME
}
