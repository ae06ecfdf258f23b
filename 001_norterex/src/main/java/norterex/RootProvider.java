/*
 * Supplies the current repository information, or null when there is none.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface RootProvider {
    @Nullable
    RepositoryInfo getRoot();
}
