package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background load whose result is applied on the UI thread.
 */
public interface BackgroundLoadTask {
  String getName();

  /**
   * Loads in the background; the returned task, if any, applies the result on the UI thread.
   */
  @Nullable
  EdtTask load(@NotNull Flag flag) throws CancelledException4;
}
