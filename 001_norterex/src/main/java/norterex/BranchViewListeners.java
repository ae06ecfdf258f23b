/*
 * Keeps two listener groups for a branch panel and hooks both to a ContentSink. Once bound, the
 * sink's pending runnable fires only the change listeners. Each content event fires the change
 * listeners and then the reload listeners. Both groups receive the panel as the event value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BranchViewListeners {
    private final ChangeNotifier changeListeners;
    private final ChangeNotifier reloadListeners;
    private final BranchPanel options;

    public BranchViewListeners(@NotNull BranchPanel options) {
        if (options == null) {
            throwNotNullViolation(0);
        }
        this.changeListeners = new ChangeNotifier();
        this.reloadListeners = new ChangeNotifier();
        this.options = options;
    }

    public void addChangeListener(ChangeListener2 listener) {
        this.changeListeners.addListener(listener);
    }

    public void addReloadListener(ChangeListener2 listener) {
        this.reloadListeners.addListener(listener);
    }

    public void bind(ContentSink sink) {
        sink.addPendingRunnable((Runnable) () -> {
            this.changeListeners.fireChanged(this.options);
        });
        // Change listeners always run before reload listeners for the same event.
        sink.addListener((ChangeListener2) content -> {
            this.changeListeners.fireChanged(this.options);
            this.reloadListeners.fireChanged(this.options);
        });
    }

    /**
     * Only the constructor's single parameter is checked, so the message always names argument 0.
     */
    private static void throwNotNullViolation(int type) {
        final Object[] args = new Object[1];
        switch (type) {
            default:
                args[0] = "0";
        }

        final String message = String.format("Argument %s for @NotNull parameter must not be null", args);

        throw new IllegalArgumentException(message);
    }
}
