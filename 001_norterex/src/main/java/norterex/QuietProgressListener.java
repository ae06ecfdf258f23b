/*
 * Forwards update events to the wrapped listener but drops notifyBuild calls.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class QuietProgressListener extends ForwardingUpdateListener {
  QuietProgressListener(FetchBuildInfoTask task, UpdateCheckListener listener) {
    super(listener);
  }

  @Override
  public void notifyBuild(@NotNull String name, int length) {
  }
}
