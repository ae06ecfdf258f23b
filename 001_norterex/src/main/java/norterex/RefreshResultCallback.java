package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model store of one HistoryLoader refresh: the models live in the refresh callback. Once the
 * model of the loader's repository is stored, the refreshed paths are no longer pending; a model
 * stored together with its roots has the repository checked for problems.
 */
class RefreshResultCallback implements ModelStore {
	final HistoryLoader loader;
	private final RefreshCallback callback;
	private final Set refreshedNodes;
	private final LoadMode mode;
	private final FileEventListener listener;
	private final VersionStamp commitId;

	RefreshResultCallback(@NotNull HistoryLoader loader, @NotNull RefreshCallback callback, @NotNull Set refreshedNodes, @NotNull LoadMode mode,
			@NotNull FileEventListener listener, @NotNull VersionStamp commitId) {
		this.loader = loader;
		this.callback = callback;
		this.refreshedNodes = refreshedNodes;
		this.mode = mode;
		this.listener = listener;
		this.commitId = commitId;
	}

	@Override
	@Nullable
	public RefSelector getModel(@NotNull ModelId id) {
		return callback.getResult(id);
	}

	@Override
	@NotNull
	public RefSelector updateModel(@NotNull ModelId id, @NotNull RefSelector ref, @NotNull RefSelector current,
			@Nullable Repository6 oldRoot, @Nullable RepositoryInfo newScratchRoot, boolean scratchRootAffected) {
		callback.setResult(id, ref, current);
		if (id.equals(loader.repoContext)) {
			synchronized (loader.pendingNodes) {
				loader.pendingNodes.removeAll(refreshedNodes);
			}
		}
		if (oldRoot != null && newScratchRoot != null) {
			loader.checkRepository(listener, oldRoot, newScratchRoot);
		}
		return current;
	}
}
