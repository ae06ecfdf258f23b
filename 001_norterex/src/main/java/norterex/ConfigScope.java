/*
 * Picks which config GitConfig reads or writes: combined, repository-local or shared.
 */
package norterex;

public enum ConfigScope {
    EFFECTIVE, LOCAL, GLOBAL
}
