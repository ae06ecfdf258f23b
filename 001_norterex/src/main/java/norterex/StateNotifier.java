/*
 * Connects WorkTreeModel listening to any number of StateListener objects. register attaches this
 * notifier to a model, and every change or reset it receives is passed on with the same model and
 * flag. The listener list is copied under its own lock before each round, so the calls run outside
 * the lock. createAction only checks its argument and returns null.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StateNotifier implements RepositoryModelListener {
    /**
     * Guarded by synchronizing on the list itself, both when listeners are added and when
     * snapshots are taken.
     */
    private final List listeners = new ArrayList();

    @Override
    public void onStateChanged(@NotNull WorkTreeModel model, boolean flag) {
        if (model == null) {
            throwNullViolation(0);
        }

        List snapshot;
        synchronized(this.listeners) {
            // A listener added during a round is not called until the next notification.
            snapshot = new ArrayList(this.listeners);
        }

        for (StateListener listener : (List<StateListener>) snapshot) {
            listener.onStateChanged(model, flag);
        }

    }

    @Override
    @Nullable
    public Performer createAction(@NotNull WorkTreeModel model, boolean flag) {
        if (model == null) {
            throwNullViolation(1);
        }

        return null;
    }

    @Override
    public void onStateReset(@NotNull WorkTreeModel model, boolean flag) {
        if (model == null) {
            throwNullViolation(2);
        }

        List snapshot;
        synchronized(this.listeners) {
            snapshot = new ArrayList(this.listeners);
        }

        for (StateListener listener : (List<StateListener>) snapshot) {
            listener.onStateReset(model, flag);
        }

    }

    public void register(WorkTreeModel model) {
        // From then on the model calls this notifier, which passes each event to every
        // StateListener added so far.
        model.addListener(this);
    }

    public void unregister(WorkTreeModel model) {
        // Detaches only from the model; the StateListeners already added stay in the list.
        model.removeListener(this);
    }

    public void addListener(StateListener listener) {
        synchronized(this.listeners) {
            this.listeners.add(listener);
        }
    }

    // Throws the exception for a violated @NotNull contract.
    private static void throwNullViolation(int index) {
        // Every index reports argument 0, which is the model's position in each checked method.
        String text = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(text);
    }
}
