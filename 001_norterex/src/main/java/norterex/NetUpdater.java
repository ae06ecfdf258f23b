/*
 * Applies a ref set and remote configuration to a commit net. NOOP accepts every argument and does
 * nothing.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface NetUpdater {
	NetUpdater NOOP = (paths, src, accessor, updated, change) -> {};

	void update(@NotNull Set refs, @NotNull RemoteConfig cfg, @NotNull RepositoryProvider2 accessor, @NotNull NodeCacheDelegate view, @NotNull CommitNet net) throws GitException;
}
