/*
 * Holds the parents that already have a straight connector, and the column connectors grouped by
 * parent.
 */
package norterex;

import java.util.List;
import java.util.Map;

class ConnectorSplit {
  final List remaining;
  final Map connectorsByItem;

  public ConnectorSplit(List remaining, Map connectorsByItem) {
    this.remaining = remaining;
    this.connectorsByItem = connectorsByItem;
  }
}
