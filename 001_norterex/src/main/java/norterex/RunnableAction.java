package norterex;

/**
 * Adapts a Runnable as an OptionHandler2 so it can run as a dialog's accept action.
 */
class RunnableAction extends OptionHandler2
{
  RunnableAction (Runnable onAccept)
  {
    this.runnable = onAccept;
  }

  @Override
  protected void resetCache ()
  {
    runnable.run ();
  }

  final Runnable runnable;
}
