/*
 * Resolves a KeyedIndex for a task context, given a repository client and the currently held index
 * (which may be null); the result may be null.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KeyLookup {
  TaskContext getSource();

  @Nullable
  KeyedIndex lookup(@NotNull RepositoryClient client, @Nullable KeyedIndex current) throws IOException, CancelledIOException;
}
