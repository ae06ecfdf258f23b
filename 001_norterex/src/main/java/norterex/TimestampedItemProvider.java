/*
 * Creates timestamped items for repository paths and exposes the GcIntervalSettings store.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TimestampedItemProvider {

  @NotNull
  TimestampedItem createItem(@NotNull RepoPaths params);

  @NotNull
  GcIntervalSettings getStore();

}
