/*
 * Supplies commit info for a repository, or null when it has none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataSource {

	@Nullable
	GitHubCommitInfo getData(@NotNull RepositoryInfo repo);
}
