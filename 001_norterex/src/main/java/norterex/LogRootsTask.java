package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the log with prepared graph parameters and then shows the new graph, applying the reveal
 * request if there is one.
 */
class LogRootsTask extends LogTask {
	@NotNull final LogGraphPresenter owner;
	@NotNull final GraphState params;
	@Nullable final Revelation request;

	LogRootsTask(@NotNull LogGraphPresenter owner, @NotNull RepoPaths scope, @NotNull String description, @NotNull GraphState params, @Nullable Revelation request) {
		super(scope, description);
		this.owner = owner;
		this.params = params;
		this.request = request;
	}

	@Override
	protected void execute(@NotNull ProgressSink sink, @NotNull Flag monitor) throws GitException {
		RepositoryLog nodeCache = owner.getNodeCache();
		// The log may have been replaced since the task was queued; then there is nothing to run.
		if (nodeCache == null || !FilePath.isSameLocation(nodeCache.getRepository(), getScope())) {
			return;
		}
		nodeCache.logRun(params, owner.createUpdateStrategy(false), owner.clientFactory, owner.withProgress(sink), monitor);
		DisplayManager.syncExec(() -> owner.refreshFromRequest(request, false, false), owner);
	}
}
