package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Background job that starts the root-related tasks of a newly added log model; a queued job can
 * be cancelled until it runs.
 */
class RefreshRunnable implements Job {
	@NotNull private final LogModel model;
	@NotNull private final RootScheduler treeStore;
	@NotNull private final RefreshContext context;
	private volatile boolean cancelled;

	RefreshRunnable(@NotNull LogModel model, @NotNull RootScheduler treeStore, @NotNull RefreshContext context) {
		this.model = model;
		this.treeStore = treeStore;
		this.context = context;
	}

	@NotNull
	public Path getPath() {
		return this.model.getRepository().getSourcePath();
	}

	public void cancel() {
		this.cancelled = true;
	}

	@Override
	@Nullable
	public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) throws CancelledException4 {
		if (this.cancelled || flag.isRaised()) {
			return null;
		}
		RepositoryInfo repository = this.model.getRoots();
		if (repository == null) {
			return null;
		}
		this.context.getProgress().setText(UiStrings.ellipsize("Scheduling " + repository.getRootPath().getFileName()));
		try {
			this.treeStore.scheduleRoot(repository, this.model.getRepository().getKey());
		}
		finally {
			this.context.getProgress().setText(null);
		}
		return null;
	}

	@Override
	public String toString() {
		return "RefreshRunnable " + getPath();
	}
}
