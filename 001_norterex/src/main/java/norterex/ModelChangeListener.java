/*
 * Callback telling a listener, without details, that a model changed.
 */
package norterex;

public interface ModelChangeListener
{
  void notifyChanged();
}
