/*
 * Supplies nullable branch tracking state for the given repository paths.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TrackingStateProvider {

	@Nullable
	BranchTracking getState(@NotNull RepoPaths branches);

}
