/*
 * Origin of a rule-set: global exclude file, git-directory info files, or pushed .gitignore.
 */
package norterex;

public enum IgnoreSource
{
    GLOBAL,
    EXCLUDE,
    LOCAL
}
