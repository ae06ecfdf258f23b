/*
 * Supplies the commit net for repository paths; NONE always returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NetProvider {
	NetProvider NONE = paths -> null;

	@Nullable
	CommitNet getCommitNet(@NotNull RepoPaths paths);
}
