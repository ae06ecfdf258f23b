/*
 * Wraps a license update job built from a callback's checker, adding a text label that describe
 * passes to the value sink's getLogger.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LabelledAction extends LicenseUpdateJob {
    final String label;

    /**
     * Only the callback's checker is passed on to the parent job; the label is kept for describe.
     */
    LabelledAction(LicenseUpdateCallback callback, String event, Severity severity, NotificationHandler handler, String label) {
        super(callback.checker, event, severity, handler);
        this.label = label;
    }

    @Override
    public void describe(@NotNull ValueSink sink, @NotNull ActionSink logger) {
        sink.getLogger(label);
    }
}
