package norterex;

/**
 * Adapts a Runnable as a BackgroundTask so it can run as a dialog's accept action.
 */
class RunnableAction extends BackgroundTask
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
