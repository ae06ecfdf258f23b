package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Listener of the fetch started by checkNow, which may run while the application quits: progress
 * is only logged, every other event is forwarded.
 */
class ForwardingCheckListener extends ForwardingUpdateListener {
  private static final Logger2 log = Log.getLogger("q.application.update");

  ForwardingCheckListener(UpdateChecker checker, UpdateCheckListener listener) {
    super(listener);
  }

  @Override
  public void notifyProgress(@NotNull String message, int value, int maximum) {
    log.debug(message + " (" + value + "/" + maximum + ")");
  }
}
