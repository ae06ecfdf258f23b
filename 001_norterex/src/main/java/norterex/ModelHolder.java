/*
 * Holds the current RefSelector for one LogModel and guards it with a lock shared by its creator.
 * updateModel accepts a new value only if this holder is still the owner's active holder and the
 * update starts from the model it holds now. Once a value is swapped in and the owner has a graph,
 * the registry prunes holders that the new model no longer covers. getModel reads under the same
 * lock.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ModelHolder implements ModelAccess {
    private final Object lock;
    final WorkingTreeIndexState context;
    private final LogModel owner;
    private final ModelRegistry registry;
    RefSelector model;
    private boolean builtOnce;
    private int updateCount;

    protected ModelHolder(RefSelector model, Object lock, WorkingTreeIndexState context, LogModel owner, ModelRegistry registry) {
        this.model = model;
        this.lock = lock;
        this.context = context;
        this.owner = owner;
        this.registry = registry;
        LogModel.LOG.debug(() -> "WT Model Holder " + DebugFlags.identityTag(this) + " created for " + model.getLabel() + " with initial model " + RefSelector.describe(model));
    }

    @Override
    public void updateModel(@Nullable RefSelector oldValue, @NotNull RefSelector newValue) {
        synchronized (this.lock) {
            // Re-applying the value already held is a no-op and is not counted or logged.
            if (this.model == newValue) {
                return;
            }

            // A holder that the owner has replaced ignores late updates, so a stale holder cannot
            // overwrite state.
            if (this != this.owner.holder) {
                return;
            }

            // True only while no update has been counted yet, which marks the first update after
            // construction.
            boolean afterBuild = this.updateCount == 0;

            LogModel.LOG.debug(() -> "WT Model " + newValue.getLabel() + " updated (#" + ++this.updateCount + ") to " + RefSelector.describe(newValue) +
                    " in holder " + DebugFlags.identityTag(this) + " from " + RefSelector.describe(oldValue) +
                    " [" + DebugFlags.describeCurrentThread() + "]");

            // the update must be based on the model currently held
            if (oldValue != this.model) {
                // Right after the first accepted update, a stale base is expected and only logged
                // as a warning.
                if (this.builtOnce) {
                    LogModel.LOG.warn("Update of " + newValue.getLabel() + " from outdated model ignored (immediately after building the graph).");
                } else {
                    // With assertions enabled, an unexpected stale base throws instead of being
                    // logged and skipped.
                    if (LogModel.ASSERTIONS_ENABLED) {
                        throw new BugException(RefSelector.describe(this.model));
                    }
                    LogModel.LOG.error("Update of " + newValue.getLabel() + " from outdated model unexpected, ignored.");
                }
                return;
            }

            // Records whether this accepted update was the first, which decides how the next
            // outdated update is reported.
            this.builtOnce = afterBuild;

            this.model = newValue;
        }

        // Pruning runs after the lock is released, and only once the owner has built a graph.
        if (this.owner.graph == null) {
            return;
        }

        this.registry.pruneFor(this.owner);
    }

    @Override
    @NotNull
    public RefSelector getModel() {
        synchronized (this.lock) {
            RefSelector result = this.model;
            return result;
        }
    }
}
