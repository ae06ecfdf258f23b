/*
 * Option handler that, when its cache is reset, runs the Runnable held in the search dialog's
 * completion holder.
 */
package norterex;

class DialogAction extends OptionHandler2
{

  final SearchDialog dialog;

  DialogAction(final QuickSearchHistory owner, final SearchDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  protected void resetCache()
  {
    ( (Runnable) dialog.completion.getNonNullValue() ).run();
  }
}
