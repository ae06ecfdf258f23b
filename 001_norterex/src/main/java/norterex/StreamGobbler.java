package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies one stream of a process on a thread of the executor, named after the stream while it
 * runs. When it ends it releases one permit of the semaphore, if given.
 */
final class StreamGobbler implements Runnable {
	private final String name;
	private final InputStream input;
	private final InputStreamSink copier;
	@Nullable
	private final Semaphore finished;
	private final boolean ignoreErrors;
	private final CountDownLatch done = new CountDownLatch(1);
	@Nullable
	private IOException error;
	private volatile boolean closed;

	/**
	 * Starts copying at once. With ignoreErrors, a failed copy is only logged, as when a process
	 * exits before it has read all of its stdin.
	 */
	@NotNull
	static StreamGobbler create(@NotNull String name, @NotNull InputStream input, @NotNull InputStreamSink copier,
	                            @Nullable Semaphore finished, boolean ignoreErrors, @NotNull Executor executor) {
		StreamGobbler gobbler = new StreamGobbler(name, input, copier, finished, ignoreErrors);
		executor.execute(gobbler);
		return gobbler;
	}

	/**
	 * Stops a gobbler that is still copying by closing its input; the copy then ends without an
	 * error.
	 */
	static void close(@Nullable StreamGobbler gobbler) {
		if (gobbler == null) {
			return;
		}
		gobbler.closed = true;
		FileUtils2.closeQuietly(gobbler.input);
	}

	/**
	 * Waits until the gobbler has finished and throws if its copy failed.
	 */
	static void join(@Nullable StreamGobbler gobbler) throws AppException {
		if (gobbler == null) {
			return;
		}
		try {
			gobbler.done.await();
		}
		catch (InterruptedException ex) {
			throw new AppException(ex);
		}
		IOException error;
		synchronized (gobbler) {
			error = gobbler.error;
		}
		if (error != null) {
			throw new AppException(error);
		}
	}

	private StreamGobbler(String name, InputStream input, InputStreamSink copier, @Nullable Semaphore finished, boolean ignoreErrors) {
		this.name = name;
		this.input = input;
		this.copier = copier;
		this.finished = finished;
		this.ignoreErrors = ignoreErrors;
	}

	@Override
	public void run() {
		Thread thread = Thread.currentThread();
		String threadName = thread.getName();
		thread.setName(name);
		try {
			copier.copy(input);
		}
		catch (IOException ex) {
			if (closed || ignoreErrors) {
				CommandRunner.log.debug(name + ": " + ex.getMessage());
			}
			else {
				CommandRunner.log.warn(name + ": " + ex.getMessage(), ex);
				synchronized (this) {
					error = ex;
				}
			}
		}
		finally {
			thread.setName(threadName);
			done.countDown();
			if (finished != null) {
				finished.release();
			}
		}
	}
}
