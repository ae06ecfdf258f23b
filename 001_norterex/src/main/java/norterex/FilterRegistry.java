/*
 * Maps each repository to an optional RepositoryFilter. create returns an implementation that
 * keeps nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FilterRegistry {

	@Nullable
	RepositoryFilter getFilter(@NotNull RepoPaths repo);

	void setFilter(@NotNull RepoPaths repo, @Nullable RepositoryFilter filter);

	static FilterRegistry create() {
		return new EmptyFilterRegistry();
	}
}
