/*
 * State listener that may create a Performer for a repository model, or return null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryModelListener extends StateListener {
  @Nullable Performer createAction(@NotNull WorkTreeModel repository, boolean submodulesMode);
}
