package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * The process-wide executor for background work, set once at startup.
 */
final class BackgroundExecutor {
	private static volatile Executor executor;

	private BackgroundExecutor() {
	}

	static void setExecutor(@NotNull Executor executor) {
		BackgroundExecutor.executor = executor;
	}
}
