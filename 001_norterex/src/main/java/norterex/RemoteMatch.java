package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The head ref a new commit can be pushed from, the remote matched for it, if any, and whether
 * the push is forced.
 */
final class RemoteMatch {
    @NotNull
    final CommitRef3 ref;
    /**
     * Null when no remote matched.
     */
    @Nullable
    final Remote remote;
    final boolean forced;

    RemoteMatch(@NotNull CommitRef3 ref, @Nullable Remote remote, boolean forced) {
        this.ref = ref;
        this.remote = remote;
        this.forced = forced;
    }
}
