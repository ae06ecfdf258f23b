package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Queues the changes of the registry's models for the throttled flush and starts or stops the
 * root-related tasks of holders as they come and go.
 */
final class DefaultRegistryListener implements RegistryListener {
	@NotNull private final RepositoryModelRegistry owner;
	@NotNull private final RefreshContext refreshContext;
	@NotNull private final TaskQueue refreshQueue;
	@NotNull private final RootScheduler treeStore;
	@NotNull private final LogPanel updater;

	DefaultRegistryListener(@NotNull RepositoryModelRegistry owner, @NotNull RefreshContext refreshContext, @NotNull TaskQueue refreshQueue, @NotNull RootScheduler treeStore, @NotNull LogPanel updater) {
		this.owner = owner;
		this.refreshContext = refreshContext;
		this.refreshQueue = refreshQueue;
		this.treeStore = treeStore;
		this.updater = updater;
	}

	@Override
	public void onRegistryChanged(@NotNull ModelRegistry registry) {
		// pendingModels is shared with the flush task, so it is only touched under owner.lock.
		// requestRun is called after the lock is released.
		synchronized (this.owner.lock) {
			this.owner.pendingModels.add(registry);
		}
		this.owner.flushTask.requestRun();
	}

	@Override
	public void onHolderAdded(@NotNull LogModel model, @NotNull ModelRegistry registry) {
		// A disposed window starts no more background work.
		if (this.updater.isDisposed()) {
			return;
		}
		// Each added holder gets its own refresh job on the queue.
		this.refreshQueue.submit(new RefreshRunnable(model, this.treeStore, this.refreshContext));
	}

	@Override
	public void onHolderRemoved(@NotNull LogModel model, @NotNull ModelRegistry registry) {
		// Removal and pruning both stop the root tasks scheduled for the repository's source path.
		this.treeStore.unschedule(model.getRepository().getSourcePath());
	}

	@Override
	public void onHolderActivated(@NotNull LogModel model, @NotNull ModelRegistry registry) {
		// Activation and update are both queued as a change for the next throttled flush.
		queueChange(model);
	}

	@Override
	public void onHolderPruned(@NotNull LogModel model, @NotNull ModelRegistry registry) {
		this.treeStore.unschedule(model.getRepository().getSourcePath());
	}

	@Override
	public void onHolderUpdated(@NotNull LogModel model, @NotNull ModelRegistry registry) {
		queueChange(model);
	}

	private void queueChange(@NotNull LogModel model) {
		synchronized (this.owner.lock) {
			this.owner.pendingChanges.add(model);
		}
		this.owner.flushTask.requestRun();
	}
}
