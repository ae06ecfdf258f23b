/*
 * Holds one cached BranchContent for the single RepoPaths location given at construction, and get
 * and put are synchronized. Both methods assert that the key passed in names that same location.
 * The value is null until put is called, and put(null) clears it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CacheStore implements SnapshotCache {
  private final RepoPaths key;
  @Nullable private BranchContent value;

  protected CacheStore(@NotNull RepoPaths stats) {
    this.key = stats;
  }

  @Nullable
  @Override
  public synchronized BranchContent get(@NotNull RepoPaths key) {
    Assertions.assertTrue(FilePath.isSameLocation(key, this.key));
    return this.value;
  }

  @Override
  public synchronized void put(@NotNull RepoPaths key, @Nullable BranchContent value) {
    Assertions.assertTrue(FilePath.isSameLocation(key, this.key));
    this.value = value;
  }
}
