package norterex;

/**
 * Keeps the placement of a window: saves it whenever the window reports a change and gives it up
 * when the window goes away. Serves as the window's lifecycle or as one of its listeners.
 */
public interface WindowStateSaver extends WindowLifecycle, WindowListener
{
  void save();

  /**
   * Gives up the placement; does nothing when there is none any more.
   */
  void release();

  @Override
  default void onRefresh()
  {
    save();
  }

  @Override
  default void onDispose()
  {
    // Saves before release, because release gives up the placement that save writes.
    save();
    release();
  }

  @Override
  default void onClosed()
  {
    // Closing and disposal both save and then release; release copes with being called twice.
    save();
    release();
  }
}
