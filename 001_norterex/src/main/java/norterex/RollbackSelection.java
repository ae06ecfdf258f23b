package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Selected file entries together with the commit they are rolled back to.
 */
final class RollbackSelection {
    @NotNull
    final List<BaseCommitNode> entries;
    @NotNull
    final Sha1Digest commitId;

    /**
     * Keeps the caller's list itself, so later changes to that list show here.
     */
    RollbackSelection(@NotNull List<BaseCommitNode> entries, @NotNull Sha1Digest commitId) {
        this.entries = entries;
        this.commitId = commitId;
    }
}
