/*
 * Creates a RepositoryClient for the given repository paths; the DEFAULT instance throws
 * BugException on every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryClientFactory {
	RepositoryClientFactory DEFAULT = paths -> {
		throw new BugException();
	};

	@NotNull
	RepositoryClient createClientEnvironment(@NotNull RepoPaths paths);
}
