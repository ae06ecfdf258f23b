/*
 * One step run with a repository client factory, progress, cancellation and shell scope, returning
 * an EdtTask or null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigTask {
	@Nullable
	EdtTask run(
			@NotNull RepositoryClientFactory clientFactory,
			@NotNull ProgressSink monitor,
			@NotNull Flag canceler,
			@NotNull ShellScope shellScope) throws CancelledException4, GitException;

	Logger2 log = Log.getLogger("norterex.command");
}
