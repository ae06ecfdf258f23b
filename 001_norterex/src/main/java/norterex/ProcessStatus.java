/*
 * Lists two processing states whose toString returns the lower-case label.
 */
package norterex;

enum ProcessStatus {
    processed("processed"),
    completed("completed");

    private final String label;

    private ProcessStatus(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
