/*
 * Interface for looking up and storing a HostingDataCache keyed by repository paths and
 * pull-request provider; setResolution accepts a null resolution.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResolutionStore {

	@Nullable
	HostingDataCache findResolution(@NotNull RepoPaths paths, @NotNull AbstractPullRequestProvider target);

	void setResolution(@NotNull RepoPaths paths, @NotNull AbstractPullRequestProvider target, @Nullable HostingDataCache resolution);

}
