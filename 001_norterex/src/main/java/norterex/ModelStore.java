/*
 * Holds refresh models by id. getModel may return null, and updateModel takes the previous and the
 * new model and returns the one callers keep as current.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModelStore {
  @Nullable
  RefSelector getModel(@NotNull ModelId id);

  @NotNull
  RefSelector updateModel(@NotNull ModelId id, @NotNull RefSelector ref, @NotNull RefSelector current,
                          @Nullable Repository6 oldRoot, @Nullable RepositoryInfo newScratchRoot,
                          boolean scratchRootAffected);
}
