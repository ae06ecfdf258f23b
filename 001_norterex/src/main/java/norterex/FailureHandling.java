/*
 * Gives each failure-handling kind its report severity; only expected and unexpanded carry a
 * severity other than none.
 */
package norterex;

public enum FailureHandling {
    none(ReportSeverity.none),
    expected(ReportSeverity.notice),
    handled(ReportSeverity.none),
    lockable(ReportSeverity.none),
    unexpanded(ReportSeverity.warning),
    ;

    public final ReportSeverity severity;

    FailureHandling(ReportSeverity severity) {
        this.severity = severity;
    }
}
