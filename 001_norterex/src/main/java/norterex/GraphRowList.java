/*
 * Column group over graph rows. Its two length limits are read once from property descriptors when
 * the class loads.
 */
package norterex;

import java.util.List;

public class GraphRowList extends GraphColumnGroup {
  static final int maxRefLength = new MaxRefLengthDesc().getValue();
  static final int maxRenameLength = new MaxRenameTextLengthDesc().getValue();

  public GraphRowList(List rowList, GraphColumn commitColumn) {
    super(rowList, commitColumn);
  }
}
