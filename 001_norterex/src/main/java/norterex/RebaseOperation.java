/*
 * Contract for an operation that reports whether it is enabled and lists the option ids it needs.
 * It runs against ref filters, a repository view, stash and sync tables, and a commit factory to
 * produce a cache key.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RebaseOperation {
    boolean isEnabled();

    CacheKey execute(@NotNull RefSets filters, @Nullable Sha1Digest commitId, MultiMap refMap, @NotNull RepositoryView view, CommitInfoLoader infoLoader, @NotNull StashSnapshot stashSnapshot, @NotNull SyncStatusTable syncStatusTable, @NotNull CommitFactory tipFactory) throws GitException;

    @NotNull Set<Sha1Digest> getRequiredOptions();
}
