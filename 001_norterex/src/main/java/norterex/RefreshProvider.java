/*
 * Named model-state source refreshed in two steps: create operations, then refresh.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface RefreshProvider {
    String getName();

    Object createOperations(@NotNull RepositoryModel model);

    Pair refreshState(RepositoryModel model, Object operations, ModelRefreshFactory settings, Defaults defaults) throws GitException;
}
