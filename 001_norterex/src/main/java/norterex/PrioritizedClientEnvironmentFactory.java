/*
 * Extends the client factory with a creation method that also takes an int priority.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PrioritizedClientEnvironmentFactory extends RepositoryClientFactory {
	@NotNull
	RepositoryClient createClientEnvironment2(@NotNull RepoPaths paths, int priority);
}
