package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * All callbacks default to doing nothing, so implementers override only the ones they need.
 */
public interface RepositoryEventListener
{
	default void onPathsChanged(@NotNull Set changedPaths) {
	}

	default void onRepositoryAdded(@NotNull NamedNode repository) {
	}

	/**
	 * A repository or group moved to another group.
	 */
	default void onNodeMoved(@NotNull NamedNode node) {
	}

	/**
	 * A repository or group was renamed.
	 */
	default void nodeChanged(@NotNull NamedNode node) {
	}

	default void onUpdated(@NotNull Set reposToUpdate, @NotNull List allRepositories, @NotNull Set reposToRemove) {
	}

	default void onRepositoryChanged(@NotNull RepositoryListEntry repository, boolean triggeredByClient) {
	}
}
