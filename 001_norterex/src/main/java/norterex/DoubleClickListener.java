/*
 * Callback receiving the double-clicked row's data and the click coordinates.
 */
package norterex;

public interface DoubleClickListener
{
  void notifyDoubleClick( Object rowData, int x, int y );
}
