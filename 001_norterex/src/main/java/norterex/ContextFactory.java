/*
 * Builds a BranchRepoContext for a given executor; the result must be non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ContextFactory {
    @NotNull
    BranchRepoContext create(EdtExecutor executor);
}
