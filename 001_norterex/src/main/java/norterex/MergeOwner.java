package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * The merge dialog side that a fast-forward check reports to: it names the repository and the
 * client factory to compute the merge with, titles and parents the confirmation, records an
 * accepted fast-forward and closes with the given option.
 */
abstract class MergeOwner {
	final RepoPaths repository;
	final Supplier<RepositoryClientFactory> settings;
	/**
	 * Set once the user has confirmed the fast-forward; read when the dialog has closed.
	 */
	boolean fastForwardAccepted;

	MergeOwner(@NotNull RepoPaths repository, @NotNull Supplier<RepositoryClientFactory> settings) {
		this.repository = repository;
		this.settings = settings;
	}

	/**
	 * The title for the fast-forward confirmation.
	 */
	abstract String getParentShell();

	abstract ShellScope getScope();

	abstract void closeDialog(int option);
}
