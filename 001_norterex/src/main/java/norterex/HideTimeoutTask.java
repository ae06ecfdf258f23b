/*
 * Timer task that disposes a tooltip's popup. Creating it increments the tooltip's generation, so
 * only the newest task still disposes when it runs.
 */
package norterex;

class HideTimeoutTask implements Runnable {
  private final int generation;
  final Tooltip tooltip;

  HideTimeoutTask(final Tooltip tooltip) {
    this.tooltip = tooltip;
    this.generation = ++tooltip.generation;
  }

  @Override
  public void run() {
    if (tooltip.generation != generation) {
      return;
    }
    Tooltip.log.debug("timeout - dispose");
    tooltip.dispose();
  }
}
