/*
 * Lists the whitespace choices: none, leading and trailing only, or all.
 */
package norterex;

public enum WhitespaceMode {
    none,
    leading_and_trailing,
    all
}
