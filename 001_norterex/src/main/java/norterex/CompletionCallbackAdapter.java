/*
 * Listener that, on a rows-changed event, removes itself from the merge pane's view listeners
 * before running the stored callback.
 */
package norterex;

class CompletionCallbackAdapter
    implements RowsChangedListener
{
  final HighlightContext outer;
  final Runnable callback;

  CompletionCallbackAdapter(HighlightContext table, Runnable cb)
  {
    outer = table;
    callback = cb;
  }

  /**
   * @see RowsChangedListener#onRowsChanged
   */
  @Override
  public void onRowsChanged(RowModel rm, boolean repaint)
  {
    outer.mergePane.removeViewListener(this);
    callback.run();
  }
}
