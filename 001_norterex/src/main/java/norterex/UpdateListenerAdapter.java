/*
 * Implements every UpdateListener callback as a no-op, so a subclass overrides only the events it
 * needs; used directly, it ignores all results.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class UpdateListenerAdapter implements UpdateListener {
  @Override public void onVersion(@NotNull ReleaseInfo newest) {}
  @Override public void onInfo(@NotNull UpdateDescriptor description) {}
  @Override public void onMajor(@NotNull ReleaseDescriptor major) {}
  @Override public void onError(@NotNull String message, @NotNull IOException exception) {}
  @Override public void resetCache() {}
}
