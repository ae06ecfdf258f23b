package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hook for Git executables that run without any check before their commands, for example on the
 * command line.
 */
public final class GitListener implements GitExecutionHook {
	/**
	 * Holds no state, so one shared instance serves all executables.
	 */
	public static final GitListener INSTANCE = new GitListener();

	private GitListener() {
	}

	@Override
	public void executeCommand(@NotNull GitExecutable gitExecutable) {
		// nothing to verify: the executable is used as configured
	}
}
