/*
 * Drains a stream into a sink on an executor thread and reports the outcome to the caller. start
 * builds the task and hands it to the executor. runTask performs the copy and stores an
 * IOException as the failure, unless errors are suppressed or the task was cancelled. It then
 * releases the optional semaphore whether the copy succeeded or not. Afterwards the caller can use
 * checkFailed, which rethrows a stored failure as AppException. cancelled and failure are set and
 * read under the task's monitor, since two threads touch them.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OutputPumpTask extends SafeRunnable implements NamedRunnable {

	private static final Logger2 LOG = Log.getLogger("q.exec");

	private final String name;
	private final InputStream stream;
	private final InputStreamSink consumer;
	private final Semaphore doneSignal;

	private final boolean suppressErrors;

	/**
	 * Written by the pump thread, read by checkFailed; both sides hold the monitor.
	 */
	private IOException failure;
	private boolean cancelled;

	@NotNull
	public static OutputPumpTask start(
		@NotNull String name,
		@NotNull InputStream stream,
		@NotNull InputStreamSink consumer,
		@Nullable Semaphore doneSignal,
		boolean suppressErrors,
		@NotNull Executor executor
	) {
		final OutputPumpTask task = new OutputPumpTask(name, stream, consumer, doneSignal, suppressErrors);
		executor.execute(task);
		return task;
	}

	public static void cancel(@Nullable OutputPumpTask task) {
		if (task != null) {
			task.markCancelled();
		}
	}

	/**
	 * Sees a failure only after runTask has stored it; acquiring the semaphore first gives the
	 * final outcome.
	 */
	public static void checkFailed(@Nullable OutputPumpTask task) throws AppException {
		if (task != null) {
			task.throwIfFailed();
		}
	}

	private OutputPumpTask(
		@NotNull String name,
		@NotNull InputStream stream,
		@NotNull InputStreamSink consumer,
		@Nullable Semaphore doneSignal,
		boolean suppressErrors
	) {
		this.name = name;
		this.stream = stream;
		this.consumer = consumer;
		this.doneSignal = doneSignal;
		this.suppressErrors = suppressErrors;
	}

	@Override
	public String describe() {
		return name;
	}

	@Override
	protected void runTask() {
		LOG.debug(name + " starts processing output.");
		try {
			try {
				consumer.copy(stream);
			} catch (IOException e) {
				synchronized (this) {
					// After cancel or with suppression, a read error is only logged at debug level
					// and never stored.
					if (!suppressErrors && !cancelled) {
						LOG.error("error reading " + name, e);
						failure = e;
					} else {
						LOG.debug("error reading " + name, e);
					}
				}
			}
		} finally {
			// In finally, so a thread waiting on the semaphore is released even if the sink throws
			// an unchecked exception.
			if (doneSignal != null) {
				doneSignal.release();
			}
			LOG.debug(name + " finished.");
		}
	}

	@Override
	public String toString() {
		return name;
	}

	private synchronized void throwIfFailed() throws AppException {
		if (failure != null) {
			throw new AppException(failure);
		}
	}

	private synchronized void markCancelled() {
		this.cancelled = true;
	}

}
