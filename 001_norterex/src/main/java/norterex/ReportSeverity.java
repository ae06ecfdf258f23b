/*
 * Severity levels used by failure-handling kinds: none, notice and warning.
 */
package norterex;

public enum ReportSeverity {
    none,
    notice,
    warning,
}
