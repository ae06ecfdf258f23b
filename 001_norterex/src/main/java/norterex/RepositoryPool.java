package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pool that keeps access to repositories synchronized.
 */
public final class RepositoryPool implements LockingRepositoryOpener {
  private static final boolean debug = SystemProperties.getBoolean("repository.pool.debug", false);
  private static final Logger2 log = Log.getLogger("norterex.repository.pool");

  private final ObjectFactory objectFactory;
  private final RepoIndexProvider configResolver;
  private final PackedRefsReader lastModifiedListener;
  private final Map locks = new HashMap();
  private final Map openTraces = new HashMap();
  private Set knownRepositories;

  /**
   * Creates a pool.
   *
   * @param factory          the factory to create repository objects
   * @param configResolver   passed to the opened repositories
   * @param lastModListener  passed to the opened repositories
   */
  public RepositoryPool(ObjectFactory factory, RepoIndexProvider configResolver, PackedRefsReader lastModListener) {
    this.objectFactory = factory;
    this.configResolver = configResolver;
    this.lastModifiedListener = lastModListener;
  }

  /**
   * Opens the repository for the work tree at {@code repositoryDirectory}.
   *
   * @param repositoryDirectory the work tree directory
   * @return the opened repository
   */
  @Override
  public @NotNull Repository6 open(@NotNull Path repositoryDirectory, @NotNull TreeChecker repositoryChecker) {
    return open(repositoryDirectory, 0, repositoryChecker);
  }

  /**
   * Opens the repository for the work tree, issuing a lock request with the
   * given {@code priority}. The request with the lowest priority value gets
   * the lock for the repository.
   *
   * @param repositoryDirectory  the work tree
   * @param priority             the priority for the lock request
   * @return the opened repository
   */
  @Override
  public @NotNull Repository6 open(@NotNull Path repositoryDirectory, int priority, @NotNull TreeChecker repositoryChecker) {
    // Negative priorities are rejected; the plain open() uses 0, the most urgent allowed value.
    Assertions.assertTrue(priority >= 0);

    Thread thread = Thread.currentThread();
    LockRequest req = new LockRequest(thread, priority);
    RepositoryLock lock;

    // The request is enqueued while holding the pool monitor, so a concurrent close() cannot
    // remove this directory's lock between lookup and enqueue.
    synchronized (locks) {
      // fail if this thread already holds the lock of a repository located
      // inside the repository to open:
      for (Object o : locks.keySet()) {
        Path repo = (Path)o;
        // Matches locked directories equal to or below the one being opened; holding such a lock
        // while waiting for an enclosing one risks deadlock.
        if (repo.startsWith(repositoryDirectory)) {
          RepositoryLock rl = (RepositoryLock)locks.get(repo);
          if (rl.holder != null && rl.holder.thread == thread) {
            if (DebugFlags.updateCheckEnabled) {
              throw new BugException("Dangerous repository-locking pattern!");
            }
          }
        }
      }

      // the lock holds all requests in its request list:
      lock = (RepositoryLock)locks.get(repositoryDirectory);
      if (lock == null) {
        lock = new RepositoryLock();
        // A lock object lives in the map only while it has a holder or pending requests; close()
        // drops it once both are gone.
        locks.put(repositoryDirectory, lock);
      }
      synchronized (lock) {
        lock.requests.add(req);
      }
    }

    // wait until there is no lock holder and no other request with a lower
    // priority value:
    synchronized (lock) {
      if (debug) {
        log.info("REQUEST: " + repositoryDirectory + " (" + lock.requests + ")",
                 new Exception());
      }
      while (true) {
        // A request proceeds only when nothing holds the lock and no other pending request has a
        // strictly lower value; equal values do not block each other, so order among them depends
        // on wake-up order.
        boolean locked = lock.holder != null;
        Iterator<LockRequest> iter = lock.requests.iterator();
        while (iter.hasNext()) {
          LockRequest r = iter.next();
          if (r != req && r.priority < priority) {
            locked = true;
            break;
          }
        }
        if (!locked) {
          break;
        }
        else {
          // The loop rechecks after every wake-up, since close() wakes all waiters and only one of
          // them may take the lock.
          ThreadUtils.waitOn(lock);
        }
      }
      // The request leaves the pending list when it becomes holder, so lockHolderName() compares
      // only waiters against the holder.
      Assertions.assertTrue(lock.requests.remove(req));
      lock.holder = req;
      if (debug) {
        log.info("LOCK: " + repositoryDirectory + " (" + lock.requests + ")",
                 new Exception());
      }
    }

    Repository6 repository;
    try {
      repository = new Repository6(
        repositoryDirectory,
        this,
        GitExecutable.getConfig((Path)objectFactory.createObject()),
        configResolver,
        lastModifiedListener,
        repositoryChecker);
    }
    catch (RuntimeException | Error e) {
      synchronized (locks) {
        synchronized (lock) {
          lock.holder = null;
          if (lock.requests.isEmpty()) {
            locks.remove(repositoryDirectory);
          }
          lock.notifyAll();
        }
      }
      throw e;
    }

    // The stack trace captured here records where the repository was opened; logOpenRepositories()
    // prints it.
    synchronized (locks) {
      // remember the open repositories; this is interesting for debugging:
      openTraces.put(repository, new Throwable());
    }

    return repository;
  }

  /**
   * Closes the {@code repository}. It is required that the repository has been
   * opened using {@link #open}.
   *
   * @param repository the repository to close
   */
  @Override
  public void close(@NotNull Repository6 repository) {
    Path key = repository.getDirectory();
    // The handle is closed before the lock is released, so the next holder never sees this handle
    // still open.
    repository.closeHandle();
    synchronized (locks) {
      RepositoryLock lock = (RepositoryLock)locks.get(key);
      if (lock == null) {
        // No lock for the directory is only acceptable after knownRepositories has been set;
        // before that it is treated as a bug.
        if (knownRepositories == null) {
          throw new BugException();
        }
        else {
          // without a lock, the repository must be known or still traced:
          boolean okay = knownRepositories.contains(repository);
          okay |= openTraces.containsKey(repository);
          Assertions.assertTrue(okay);
        }
      }
      else {
        synchronized (lock) {
          // The lock is released before the map entry is dropped; the entry stays while requests
          // are pending so waiters keep the same monitor.
          lock.holder = null;
          if (lock.requests.isEmpty()) {
            locks.remove(key);
          }
          // All waiters are woken because each must re-evaluate priorities; notify() could wake
          // one that is still blocked by a lower value.
          lock.notifyAll();
          openTraces.remove(repository);
          if (debug) {
            log.info("DISPOSE: " + key + " (" + lock.requests + ")", new Exception());
          }
        }
      }
    }
  }

  /**
   * Returns the name of a thread that waits for the lock of {@code repository}
   * with a lower priority value than the current lock holder.
   *
   * @param repository the repository to check
   * @return the name of such a waiting thread; {@code null} if there is none
   */
  @Override
  public @Nullable String lockHolderName(@NotNull Repository6 repository) {
    Path key = repository.getDirectory();
    synchronized (locks) {
      RepositoryLock lock = (RepositoryLock)locks.get(key);
      if (lock == null) {
        if (knownRepositories == null) {
          throw new BugException();
        }
        else {
          // without a lock, the repository must be known or still traced:
          boolean okay = knownRepositories.contains(repository);
          okay |= openTraces.containsKey(repository);
          Assertions.assertTrue(okay);
        }
        return null;
      }
      else {
        // A present lock entry is expected to have a holder here; a lock with only pending
        // requests would fail this check.
        Assertions.requireNotNull(lock.holder);
        synchronized (lock) {
          int currentPrio = lock.holder.priority;
          Iterator<LockRequest> iter = lock.requests.iterator();
          while (iter.hasNext()) {
            LockRequest r = iter.next();
            // Returns the first waiter found with a more urgent value, not necessarily the most
            // urgent one.
            if (r.priority < currentPrio) {
              return r.thread.getName();
            }
          }
          return null;
        }
      }
    }
  }

  /**
   * Makes a debug output about all open repositories in the repository pool.
   */
  public void logOpenRepositories() {
    Logger2 log = Log.getLogger("norterex.repository.pool");
    synchronized (locks) {
      if (openTraces.isEmpty()) {
        log.info("There are no repositories open.");
      }
      else {
        // Sorted by absolute directory so the output order is stable between calls.
        List<Repository6> repositories = CollectionUtils.sortedCopy(openTraces.keySet(),
                                                                    Comparators.of((Function<Repository6, String>) repo -> PathUtils.getAbsolutePath(repo.getDirectory())));
        log.info("The following " + repositories.size() + " repositories are open:");
        for (Repository6 repository : repositories) {
          log.info(" " + PathUtils.getAbsolutePath(repository.getDirectory()), (Throwable) openTraces.get(repository));
        }
      }
    }
  }
}
