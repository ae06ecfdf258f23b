/*
 * A FilterRegistry that stores nothing. getFilter returns null for any repository, and setFilter
 * discards whatever it is given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EmptyFilterRegistry implements FilterRegistry {

	@Override
	@Nullable
	public RepositoryFilter getFilter(@NotNull RepoPaths repo) {
		return null;
	}

	@Override
	public void setFilter(@NotNull RepoPaths repo, @Nullable RepositoryFilter filter) {
		// Nothing is stored.
	}
}
