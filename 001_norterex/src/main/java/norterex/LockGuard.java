package norterex;

import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a lock until closed.
 */
public class LockGuard implements AutoCloseable {
	private final CommitId2 commitId;
	private final ReentrantLock lock;

	LockGuard(@NotNull CommitId2 commitId, @NotNull ReentrantLock lock) {
		this.commitId = commitId;
		this.lock = lock;
	}

	@Override
	public void close() {
		// Closing must happen on the thread that acquired the lock, or the assertion fails before
		// unlock.
		Assertions.assertTrue(lock.isHeldByCurrentThread());
		lock.unlock();
	}

	@NotNull
	public CommitId2 getCommitId() {return commitId;}
}
