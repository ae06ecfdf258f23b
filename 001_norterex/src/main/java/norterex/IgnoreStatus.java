/*
 * Outcome of the last matching rule: plain rules ignore, negated ones unignore.
 */
package norterex;

public enum IgnoreStatus
{
    IGNORED,
    UNIGNORED
}
