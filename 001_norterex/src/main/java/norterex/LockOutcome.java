/*
 * Pairs a failure-handling state with the LFS lock it concerns, if there is one. NONE is the
 * shared outcome with state none and no lock.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LockOutcome {
    public static final LockOutcome NONE = new LockOutcome(FailureHandling.none, null);

    private final FailureHandling state;
    private final LfsLock lock;

    public LockOutcome(@NotNull FailureHandling state, @Nullable LfsLock lock) {
        this.lock = lock;
        this.state = state;
    }

    @NotNull
    public FailureHandling getState() {
        return state;
    }

    @Nullable
    public LfsLock getLock() {
        return lock;
    }
}
