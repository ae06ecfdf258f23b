/*
 * Command handler for a single repository. getCommandNames gives that repository's root path.
 * execute opens a client, calls runOnRepository with a context at the repository root, and returns
 * its UI task. Unlike the multi-repository form, errors reach the caller directly, with no
 * collecting or summary.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SingleRepositoryOperation implements CommandHandler {
	private final RepoPaths repository;

	protected SingleRepositoryOperation(@NotNull RepoPaths repository) {
		this.repository = repository;
	}

	@Override
	@NotNull
	public final Set getCommandNames() {
		// Uses the same root-path mapping as the multi-repository handler, applied to a
		// one-element set.
		Set result = PathPatterns.toRootPaths(Collections.singleton(this.repository));

		return result;
	}

	@Override
	public final EdtTask execute(@NotNull RepositoryClientFactory factory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag cancel) throws GitException {
		// try-with-resources closes the client after runOnRepository returns or throws.
		try (RepositoryClient client = factory.createClientEnvironment(this.repository)) {
			return this.runOnRepository(new ChangedEvent(this.repository, FsPath.ROOT), client, output, listener, progress, cancel);
		}
	}

	@Nullable
	protected abstract EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink casout, @NotNull RepositoryChangeListener changePort, @NotNull ProgressSink monitor, @NotNull Flag cancel) throws GitException;
}
