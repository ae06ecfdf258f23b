/*
 * Three severity levels, declared in the order ERROR, WARNING, INFO.
 */
package norterex;

public enum Severity {
    ERROR,
    WARNING,
    INFO
}
