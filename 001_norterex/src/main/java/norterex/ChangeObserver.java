/*
 * Callback with one argument-free method telling an observer that something changed.
 */
package norterex;

public interface ChangeObserver
{
  void notifyChanged();
}
