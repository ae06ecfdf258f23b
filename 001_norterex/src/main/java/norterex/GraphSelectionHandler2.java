package norterex;

class GraphSelectionHandler2 implements LinkSelectionModel {
  final LabelLayout labelLayout;

  GraphSelectionHandler2(LabelLayout graph) {
    this.labelLayout = graph;
  }

  /**
   * Every node is reported as selected.
   */
  public boolean isSelected(Commit node) {
    return true;
  }

  public void setSelected(Commit node, boolean preserveExisting) {
    // preserveExisting also makes revealCommit add the secondary commit to the selection.
    RefSelectionMode mode = preserveExisting ? RefSelectionMode.PRESERVE : RefSelectionMode.SET;
    this.labelLayout.revealCommit(node, preserveExisting, mode);
  }

  @Override
  public void setSelected(GraphRow node, boolean preserveExisting) {
    this.setSelected((Commit)node, preserveExisting);
  }

  @Override
  public boolean isSelected(GraphRow node) {
    return this.isSelected((Commit)node);
  }


}
