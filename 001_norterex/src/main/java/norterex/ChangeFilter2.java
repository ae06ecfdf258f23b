/*
 * Decides whether a repository, or a branch together with its config, matches; the shared default
 * instance is a DefaultChangeFilter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeFilter2 {
   ChangeFilter2 defaultFilter = new DefaultChangeFilter();

   boolean matchesRef(@Nullable CommitRef3 branch, @Nullable Config config, ConfigContext context);

   boolean matches(@NotNull Repository6 repository) throws RepositoryException;
}
