/*
 * Callback reporting a changed visible range as start and end indices.
 */
package norterex;

public interface VisibleRangeListener
{
  void notifyVisibleRangeChanged( int startIndex, int endIndex );
}
