/*
 * Tracks which graph items count as selected for link resolution; the default model selects
 * nothing.
 */
package norterex;

public interface LinkSelectionModel {
  boolean isSelected(GraphItem node);

  void setSelected(GraphItem node, boolean selection);

  static LinkSelectionModel createDefault() {
    return new NoSelectionModel();
  }
}
