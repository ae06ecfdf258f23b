/*
 * Callback through which StashOnDemand runs the real operation, first and possibly once more, with
 * a mode and a progress sub-range.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface StashOperationRunner {
	void runOperation(
			final StashOperation doStash,
			final @NotNull RepositoryClient clientEnvironment,
			final OutputListener monitor,
			final ProgressSink progressHandler
	) throws GitException;
}
