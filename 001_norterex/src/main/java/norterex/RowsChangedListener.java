/*
 * Told that a RowModel's rows changed, with a full-refresh flag.
 */
package norterex;

public interface RowsChangedListener {

  void onRowsChanged(RowModel model, boolean fullRefresh);
}
