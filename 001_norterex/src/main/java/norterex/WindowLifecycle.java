package norterex;

/**
 * Told about a window's refresh and, before its shell goes away, its disposal.
 */
public interface WindowLifecycle
{
  void onRefresh();

  /**
   * Called while the shell still exists, so its state can still be read.
   */
  void onDispose();
}
