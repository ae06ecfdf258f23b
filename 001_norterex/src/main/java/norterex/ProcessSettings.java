package norterex;

import java.util.concurrent.Executor;

/**
 * Settings for running external processes outside the application's own thread pool.
 */
public final class ProcessSettings {
	/**
	 * Runs each task, like reading the output of a process, in a thread of its own that does not
	 * keep the program alive.
	 */
	public static final Executor DEFAULT = task -> {
		Thread thread = new Thread(task, "process");
		// Daemon, so a reader blocked on a stream that never closes does not keep the JVM from
		// exiting.
		thread.setDaemon(true);
		thread.start();
	};

	private ProcessSettings() {
	}
}
