/*
 * Selection model that reports every item as unselected and ignores changes.
 */
package norterex;

class NoSelectionModel implements LinkSelectionModel{

  @Override
  public boolean isSelected(GraphItem node) {
    return false;
  }

  @Override
  public void setSelected(GraphItem node, boolean selection) {

  }

}
