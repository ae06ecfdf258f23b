package norterex;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class PathSupplyingTask extends Action {

	private final RepositoryItem repository;
	private final Supplier pathSupplier;
	private final CloneController callback;

	public static PathSupplyingTask create(@NotNull RepositoryItem repository, @NotNull StateTrackingView stateTrackingView, @NotNull CloneController cloneController) {
		return new PathSupplyingTask(repository,
				() -> {
					final Repository3 repositoryEntry = ((RepositoryContext3) stateTrackingView).getRepository();
					return repositoryEntry != null && repositoryEntry.getValidity() == ValidityStatus.VALID ? repositoryEntry.getPath() : null;
				}, cloneController);
	}

	public PathSupplyingTask(@NotNull RepositoryItem repository, @NotNull Supplier pathSupplier, @NotNull CloneController callback) {
		this.repository = repository;
		this.pathSupplier = pathSupplier;
		this.callback = callback;
	}

	@Override
	protected void execute() {
		// The supplied path, null when the repository is missing or invalid, is not passed on; the
		// callback always gets null.
		Path pathEntry = (Path) pathSupplier.get();
		callback.cloneFromReference(null,repository);
	}
}
