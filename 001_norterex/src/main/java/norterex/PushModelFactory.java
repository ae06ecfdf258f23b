/*
 * Creates a target model for the given repository paths, which may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PushModelFactory {
  @NotNull
  PushTargetModel create(@Nullable RepoPaths paths);
}
