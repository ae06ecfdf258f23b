/*
 * Selects how fetch handles tags: all tags, Git's default, or none.
 */
package norterex;

public enum TagMode {
  ALL,
  DEFAULT,
  NONE
}
