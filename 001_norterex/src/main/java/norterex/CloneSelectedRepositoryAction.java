/*
 * Action that starts a clone from the repository selected in a view. The static factory builds a
 * supplier that yields the selection's root path. execute evaluates that supplier at run time and
 * passes the path, or null, to the clone controller.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class CloneSelectedRepositoryAction extends Action {

	private final RepositoryFrame repository;
	private final Supplier pathSupplier;
	private final CloneController callback;

	/**
	 * The supplier casts the view to RepositoryActionContext. It yields a root path only for an
	 * existing repository whose validity is VALID and null otherwise, so broken entries are never
	 * offered.
	 */
	public static CloneSelectedRepositoryAction create(@NotNull RepositoryFrame repository, @NotNull StateTrackingView stateTrackingView, @NotNull CloneController cloneController) {
		return new CloneSelectedRepositoryAction(repository,
				() -> {
					final RepositoryInfo repositoryEntry = ((RepositoryActionContext) stateTrackingView).getRepository();
					return repositoryEntry != null && repositoryEntry.getValidity() == ValidityStatus.VALID ? repositoryEntry.getRootPath() : null;
				}, cloneController);
	}

	public CloneSelectedRepositoryAction(@NotNull RepositoryFrame repository, @NotNull Supplier pathSupplier, @NotNull CloneController callback) {
		this.repository = repository;
		this.pathSupplier = pathSupplier;
		this.callback = callback;
	}

	@Override
	protected void execute() {
		// The supplied path, null when the repository is missing or invalid, is offered as the URL
		// to clone from.
		Path pathEntry = (Path) pathSupplier.get();
		// The path is turned into its absolute string form before it is handed over.
		callback.cloneFromReference(pathEntry != null ? PathUtils.getAbsolutePath(pathEntry) : null,repository);
	}
}
