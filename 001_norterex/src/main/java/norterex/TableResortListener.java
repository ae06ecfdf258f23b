/*
 * Callback TableSorter runs to refresh a table whenever the sort indicator is updated while at
 * least one sort column is set.
 */
package norterex;

public interface TableResortListener
{
  void refreshAfterResorting();
}
