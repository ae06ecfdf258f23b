package norterex;

/**
 * Each handling state carries the severity used when reporting it; handled and lockable report
 * nothing.
 */
public enum FailureHandling {
    none(Severity2.none),
    expected(Severity2.notice),
    handled(Severity2.none),
    lockable(Severity2.none),
    unexpanded(Severity2.warning),
    ;

    public final Severity2 severity;

    FailureHandling(Severity2 severity) {
        this.severity = severity;
    }
}
