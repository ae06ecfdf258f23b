/*
 * Reads objects from an object database. When an object is missing, it asks a tree checker about
 * the id, picking the check by the requested type. On a positive answer it releases the database
 * and opens the object once more; on a negative answer the original missing-object exception is
 * rethrown. Every throwable leaves read unchanged through sneakyThrow, so checked exceptions pass
 * through as thrown.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RecoveringObjectReader implements ObjectReader {
  @NotNull
  private final ObjectDatabase objectDatabase;
  @NotNull
  private final TreeChecker treeChecker;
  @NotNull
  private final GitRepository repository;

  public RecoveringObjectReader(@NotNull ObjectDatabase objectDatabase, @NotNull TreeChecker treeChecker, @NotNull GitRepository repository) {
    this.objectDatabase = objectDatabase;
    this.treeChecker = treeChecker;
    this.repository = repository;
  }

  @NotNull
  @Override
  public GitObject read(@NotNull Sha1Digest id, @Nullable ObjectType ensureType) throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException {
    try {
      try {
        return this.objectDatabase.openObject(id, ensureType);
      } catch (MissingObjectException2 missing) {
        // On a missing object, consult the tree checker and retry once if it reports success.
        this.objectDatabase.close();

        boolean objectExists;
        try {
          // A tree request uses matchesWithFlag with true, a blob request uses matches, and any
          // other type, null included, uses matchesAny.
          if (ensureType == ObjectType.tree) {
            objectExists = this.treeChecker.matchesWithFlag(Collections.singleton(id), true, this.repository);
          } else if (ensureType == ObjectType.blob) {
            objectExists = this.treeChecker.matches(Collections.singleton(id), this.repository);
          } else {
            objectExists = this.treeChecker.matchesAny(Collections.singleton(id), this.repository);
          }
        } catch (GitException e) {
          // Checker errors are wrapped here and then pass unchanged through the outer catch.
          throw new RepositoryException(e);
        }

        if (!objectExists) {
          // A negative answer rethrows the original exception, not a new one.
          throw missing;
        } else {
          this.objectDatabase.release();
          // This second attempt is not guarded, so a second miss propagates to the caller.
          return this.objectDatabase.openObject(id, ensureType);
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NotNull
  public ObjectDatabase getObjectDatabase() {
    return this.objectDatabase;
  }

  public void close() {
    this.objectDatabase.close();
  }

  // Rethrows checked exceptions that the signature does not declare.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at run time, so the throwable is thrown as is; the return type lets
    // callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
