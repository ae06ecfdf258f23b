/*
 * Action whose state can be recomputed on demand; BaseWindow refreshes these after resizes.
 */
package norterex;

abstract class RefreshableAction extends Action
{
  protected abstract void refresh();
}
