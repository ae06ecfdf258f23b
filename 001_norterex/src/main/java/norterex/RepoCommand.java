/*
 * Base class for Git command classes. It holds the repository root path and a GitCommandRunner,
 * and builds a GitCommandInvocation that runs a CommandLine in that root. Subclasses build a
 * CommandLine, then call run or runWithListener, which execute it through a GitMessageHandler
 * wrapping the listener. getKey returns the runner's Git version string, which subclasses use to
 * choose options by version.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides basic functionality for command classes on repository.
 */
public class RepoCommand {
	protected static final Logger2 log = Log.getLogger("norterex.operation.cgit");

	private final Path repoPath;
	private final GitCommandRunner env;
	
	/**
	 * Creates instance of this class.
	 */
	protected RepoCommand(@NotNull Path repoPath, @NotNull GitCommandRunner env) {
		this.repoPath = repoPath;
		this.env = env;
	}
	
	/**
	 * Returns the runner environment.
	 */
	protected final GitCommandRunner getCommandRunner() {
		return this.env;
	}
	
	/**
	 * Returns Git version string of running process.
	 */
	protected final String getKey() throws Cancellation, ExecutableException {
		return env.getVersionString();
	}
	
	protected final void run(@NotNull CommandLine cl, @NotNull OutputListener listener) throws GitException {
		// Same as runWithListener, but with no progress tracker.
		createRunner(cl).execute(new GitMessageHandler(listener, (ProgressTracker)null, false));
	}
	
	protected final void runWithListener(@NotNull CommandLine cl, @NotNull OutputListener theListener, @Nullable ProgressTracker theProgressListener) throws GitException {
		createRunner(cl).execute(new GitMessageHandler(theListener, theProgressListener, false));
	}

	protected final GitCommandInvocation createRunner(@NotNull CommandLine cl) {
		// Builds a new invocation on each call; this object keeps no reference to it.
		return new GitCommandInvocation(this.repoPath, this.env, cl);
	}

}
