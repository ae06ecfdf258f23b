/*
 * Kinds of change a FileDiff records; REMOVAL diffs of text files take no hunks.
 */
package norterex;

public enum FileDiffChangeType {
  ADDITION, MODIFICATION, REMOVAL, RENAME
}
