/*
 * Default WindowLifecycle that ignores refresh and dispose notifications.
 */
package norterex;

class NoOpLifecycle implements WindowLifecycle
{
  @Override
  public void onRefresh()
  {
    // noop
  }

  @Override
  public void onDispose()
  {
    // noop
  }
}
