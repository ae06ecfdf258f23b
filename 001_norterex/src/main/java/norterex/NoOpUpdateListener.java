/*
 * An update listener whose callbacks all do nothing. checkAutomatically passes it in, so an
 * automatic check produces no visible reaction.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class NoOpUpdateListener implements UpdateListener {
  NoOpUpdateListener(UpdateChecker checker) {
  }

  @Override
  public void onVersion(@NotNull ReleaseInfo newInfo) {
  }

  @Override
  public void onInfo(@NotNull UpdateDescriptor newInfo) {
  }

  @Override
  public void onMajor(@NotNull ReleaseDescriptor newInfo) {
  }

  @Override
  public void onError(@NotNull String shortMessage, @NotNull IOException exception) {
  }

  @Override
  public void resetCache() {
  }
}
