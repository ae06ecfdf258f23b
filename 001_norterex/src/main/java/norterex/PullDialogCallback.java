/*
 * Ends the pull dialog by passing its pullOptions, set by startPull, to the consumer in
 * resetCache.
 */
package norterex;

import java.util.function.Consumer;

class PullDialogCallback extends OptionHandler2
{
  final Consumer consumer;
  final PullDialog dialog;

  PullDialogCallback(Consumer consumer, PullDialog dialog)
  {
    this.consumer = consumer;
    this.dialog = dialog;
  }

  @Override
  protected void resetCache()
  {
    this.consumer.accept(this.dialog.pullOptions);
  }
}
