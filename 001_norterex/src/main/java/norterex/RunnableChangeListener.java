/*
 * Adapts repository events to one Runnable: adding a repository, moving a node, and an update each
 * check their arguments for null and then run the callback. The callback runs synchronously on
 * whatever thread delivers the event, once per event.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RunnableChangeListener implements RepositoryEventListener {
    final Runnable callback;

    RunnableChangeListener(RepoListPanel owner, Runnable runnable) {
        this.callback = runnable;
    }

    @Override
    public void onRepositoryAdded(@NotNull NamedNode repository) {
        if (repository == null) {
            throwNullArgument(0);
        }

        this.runCallback();
    }

    @Override
    public void onNodeMoved(@NotNull NamedNode repository) {
        if (repository == null) {
            throwNullArgument(1);
        }

        this.runCallback();
    }

    @Override
    public void onUpdated(@NotNull Set items, @NotNull List names, @NotNull Set focus) {
        if (items == null) {
            throwNullArgument(2);
        }

        if (names == null) {
            throwNullArgument(3);
        }

        if (focus == null) {
            throwNullArgument(4);
        }

        this.runCallback();
    }

    /**
     * All three events funnel through here, so the callback cannot tell which event fired.
     */
    private void runCallback() {
        this.callback.run();
    }

    /**
     * Maps each code to a parameter position: 0, 1 and 2 report "0", 3 reports "1", and 4 reports
     * "2". For example, a null names list in onUpdated reports "1".
     */
    private static void throwNullArgument(int p) {
        String format = "Argument %s for @NotNull parameter must not be null";
        Object[] formatArgs = new Object[]{"0"};
        switch (p) {
            case 3:
                formatArgs = new Object[]{"1"};
                break;
            case 4:
                formatArgs = new Object[]{"2"};
                break;
            default:
                break;
        }

        String message = String.format(format, formatArgs);
        IllegalArgumentException exception = new IllegalArgumentException(message);
        throw exception;
    }
}
