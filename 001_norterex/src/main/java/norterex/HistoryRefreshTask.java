package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Background task of HistoryLoader: refreshes the pending paths of the node cache's repository
 * while holding the loader's lock.
 */
class HistoryRefreshTask implements DataLoader {
	final HistoryLoader loader;
	private final RepositoryLog nodeCache;
	private final LoadMode mode;
	private final RefreshCallback callback;
	private final FileEventListener listener;
	private final VersionStamp commitId;
	private final Set pendingNodes;

	HistoryRefreshTask(@NotNull HistoryLoader loader, @NotNull RepositoryLog nodeCache, @NotNull LoadMode mode, @NotNull RefreshCallback callback,
			@NotNull FileEventListener listener, @NotNull VersionStamp commitId, @NotNull Set pendingNodes) {
		this.loader = loader;
		this.nodeCache = nodeCache;
		this.mode = mode;
		this.callback = callback;
		this.listener = listener;
		this.commitId = commitId;
		this.pendingNodes = pendingNodes;
	}

	@Override
	@NotNull
	public RepoPaths getData() {
		return nodeCache.getRepository();
	}

	@Override
	public void load(@NotNull Flag cancelled) {
		loader.refreshLocked(mode, callback, listener, commitId, pendingNodes, cancelled);
	}
}
