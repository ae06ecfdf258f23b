/*
 * Bisect verdict that MarkSet stores for a commit.
 */
package norterex;

public enum Mark {
    good, bad
}
