/*
 * Callbacks for update-check outcomes: newer build, info item, major release, error message, and a
 * closing cache reset.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface UpdateListener {
  void onVersion(@NotNull ReleaseInfo newest);

  void onInfo(@NotNull UpdateDescriptor description);

  void onMajor(@NotNull ReleaseDescriptor major);

  void onError(@NotNull String message, @NotNull IOException exception);

  void resetCache();
}
