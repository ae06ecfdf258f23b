/*
 * Supplies a possibly absent repository together with a non-null state and branch state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepoContextSource {
    @Nullable
    Sha1Digest getRepository();

    @NotNull
    CommitRef3 getState();

    @NotNull
    BranchState2 getBranchState();
}
