package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An opener for repositories that can lock the repository. This is used to
 * synchronize access to the repository.
 */
public interface LockingRepositoryOpener extends RepositoryTreeFactory {

  /**
   * Opens like open(Path, TreeChecker) but queues the lock request with the given priority; a
   * lower value is more urgent and waits behind fewer requests.
   */
  @NotNull Repository6 open(@NotNull Path treeDirectory, int repositoryLockPriority, @NotNull TreeChecker treeChecker);

  /**
   * Returns the name of a thread that waits for the lock with a more urgent
   * priority than the current lock holder.
   *
   * @param repository the repository to check
   * @return the name of such a waiting thread; {@code null} if there is none
   */
  String lockHolderName(@NotNull Repository6 repository);

  /**
   * Returns null for repositories whose factory is not a locking opener, so callers need not check
   * the factory type themselves.
   */
  static @Nullable String getLockHolderName(Repository6 repository) {
    if (repository.getFactory() instanceof LockingRepositoryOpener opener) {
      return opener.lockHolderName(repository);
    }
    else {
      return null;
    }
  }

}
