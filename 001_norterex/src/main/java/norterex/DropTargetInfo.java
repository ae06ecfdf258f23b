/*
 * Immutable holder for a drop target: a required repository digest, an optional state, a required
 * branch state and an enabled flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DropTargetInfo {
    private final Sha1Digest repository;
    private final CommitRef3 state;
    private final BranchState2 settings;
    private final boolean enabled;

    /**
     * Only state may be null; the other references are annotated non-null but the constructor does
     * not check them.
     */
    public DropTargetInfo(@NotNull Sha1Digest repository, @Nullable CommitRef3 state, @NotNull BranchState2 settings, boolean enabled) {
        this.repository = repository;
        this.state = state;
        this.settings = settings;
        this.enabled = enabled;
    }

    @NotNull
    public Sha1Digest getRepository() {
        return this.repository;
    }

    @Nullable
    public CommitRef3 getState() {
        return this.state;
    }

    @NotNull
    public BranchState2 getBranchState() {
        // The branch state is kept in the field named settings.
        return this.settings;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
