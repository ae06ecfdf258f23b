package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * The process-wide executor for background work, set once at startup.
 */
final class BackgroundExecutor {
	/**
	 * Volatile, so the executor set at startup is seen by other threads.
	 */
	private static volatile Executor executor;

	private BackgroundExecutor() {
	}

	static void setExecutor(@NotNull Executor executor) {
		BackgroundExecutor.executor = executor;
	}

	/**
	 * The executor set at startup.
	 */
	@NotNull
	static Executor getDefaultExecutor() {
		// Calling this before setExecutor finds no executor.
		return Assertions.requireNotNull(executor);
	}

	/**
	 * Hands the task to the given executor.
	 */
	static void run(@NotNull Runnable task, @NotNull Executor executor) {
		executor.execute(task);
	}
}
