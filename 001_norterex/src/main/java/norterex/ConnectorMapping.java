/*
 * Holds the parents picked for reuse and the connector chosen for each, for transferConnectors.
 */
package norterex;

import java.util.List;
import java.util.Map;

class ConnectorMapping {
  final List items;
  final Map connectorsByItem;

  public ConnectorMapping(List items, Map connectorsByItem) {
    this.items = items;
    this.connectorsByItem = connectorsByItem;
  }
}
