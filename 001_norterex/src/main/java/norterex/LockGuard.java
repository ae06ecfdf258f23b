/*
 * Releases a ReentrantLock that the caller already holds and carries the commit id issued with it;
 * the constructor takes no lock, and close must run on the holding thread.
 */
package norterex;

import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a lock until closed.
 */
public class LockGuard implements AutoCloseable {
	private final VersionStamp commitId;
	private final ReentrantLock lock;

	LockGuard(@NotNull VersionStamp commitId, @NotNull ReentrantLock lock) {
		this.commitId = commitId;
		this.lock = lock;
	}

	@Override
	public void close() {
		Assertions.assertTrue(lock.isHeldByCurrentThread());
		lock.unlock();
	}

	@NotNull
	public VersionStamp getCommitId() {return commitId;}
}
