package norterex;

/**
 * Report severities, ordered from none to warning.
 */
public enum Severity2 {
    none,
    notice,
    warning,
}
