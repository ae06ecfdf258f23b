/*
 * Window callbacks with empty defaults; implementors override only the events they need.
 */
package norterex;

public interface WindowListener
{
  default void onOpen()
  {
  }

  default void onClosed()
  {
  }

  default void onActivated()
  {
  }
}
