/*
 * Queues a discard job for the stored items when a confirmation flag is set, and registers it with
 * the workspace under the name "Discard".
 */
package norterex;

import java.util.Collection;

class DiscardTask extends OptionHandler2 {
  final BooleanFlag request;
  final ActionContext context;
  final Collection items;
  final ActionOptions options;

  DiscardTask(DiscardChangesAction discard, BooleanFlag request, ActionContext context, Collection items, ActionOptions options) {
    super();
    this.request = request;
    this.context = context;
    this.items = items;
    this.options = options;
  }

  @Override
  protected void resetCache() {
    // A false flag queues nothing. A true flag queues a new job on each call, using the stored
    // view, options and history provider.
    if (request.getValue()) {
      context.getWorkspace().registerCommand(new DiscardJob(items, context.getView(), options, options.getHistoryProvider()), new OperationName("Discard"));
    }
  }
}
