/*
 * Counts pending commands and, at shutdown, marks itself running, then polls once a second for up
 * to twenty tries until the count is zero, logging each wait. The progress flag reports that
 * running state to callers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BackgroundCommandTracker {
	private static final Logger2 LOG = Log.getLogger("norterex.repository.backgroundTask");
	private final Flag progress = new BackgroundTaskProgress(this);
	boolean running;
	private int pendingCommands;

	public BackgroundCommandTracker(final String taskType) {
		ShutdownHooks.addHook(taskType, () -> {
			int attempt;
			synchronized (this) {
				this.running = true;
				attempt = 0;
			}

			while (attempt < 20) {
				synchronized (this) {
					if (this.pendingCommands == 0) {
						return;
					}
				}

				BackgroundCommandTracker.LOG.info("waiting for Git command to finish " + attempt);
				ThreadUtils.sleepSeconds(1.0);

				++attempt;
			}

			BackgroundCommandTracker.LOG.info("timeout");
		});
	}

	@NotNull
	public Flag getProgress() {
		return progress;
	}

	/**
	 * Each true call must be matched by a false call, or the shutdown hook waits through all
	 * twenty tries.
	 */
	public synchronized void updatePending(final boolean added) {
		pendingCommands += added ? 1 : -1;
	}

	public synchronized boolean isRunning() {
		return running;
	}
}
