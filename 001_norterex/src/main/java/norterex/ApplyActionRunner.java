/*
 * Runnable that applies one stored CompareExecutorContext action to a HighlightContext, then
 * refreshes that context's views.
 */
package norterex;

class ApplyActionRunner
    implements Runnable
{
  final HighlightContext outer;
  final CompareExecutorContext action;

  ApplyActionRunner(HighlightContext table, CompareExecutorContext act)
  {
    outer = table;
    action = act;
  }

  /**
   * @see Runnable#run
   */
  @Override
  public void run()
  {
    action.applyTo(outer);
    outer.refreshViews();
    outer.refresh();
  }
}
