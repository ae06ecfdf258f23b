/*
 * Classification outcome: shown, or hidden and counted as modified, unchanged or ignored.
 */
package norterex;

public enum Visibility {
    visible, invisible_modified, invisible_unchanged, invisible_ignored
}
