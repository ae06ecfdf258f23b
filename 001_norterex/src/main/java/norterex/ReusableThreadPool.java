package norterex;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks on pooled daemon threads; idle threads are reused and end after a minute without
 * work, so the pool grows with demand and never keeps the application alive.
 */
public final class ReusableThreadPool implements Executor {
	private static final AtomicInteger poolCounter = new AtomicInteger();

	private final ExecutorService pool;

	public ReusableThreadPool() {
		// Each pool gets its own number, so thread names such as "pool-2-thread-3" tell the pools
		// apart.
		final int poolNumber = poolCounter.incrementAndGet();
		final AtomicInteger threadCounter = new AtomicInteger();
		// A cached pool has no upper bound on threads: every task that finds no idle thread starts
		// a new one.
		pool = Executors.newCachedThreadPool(runnable -> {
			final Thread thread = new Thread(runnable, "pool-" + poolNumber + "-thread-" + threadCounter.incrementAndGet());
			// Daemon threads do not keep the JVM from exiting.
			thread.setDaemon(true);
			return thread;
		});
	}

	@Override
	public void execute(@NotNull Runnable command) {
		pool.execute(command);
	}
}
