/*
 * Named ref with a settable int type and its own sort order.
 */
package norterex;

public interface NodeRef extends ColumnRendererFactory {

  String getName();

  int getType();

  SortOrder getSortOrder();

  void setType(int typeManner);
}
