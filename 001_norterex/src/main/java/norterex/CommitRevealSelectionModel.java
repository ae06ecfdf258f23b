/*
 * Selection model for the link menu that reports every node as selected and turns a selection
 * request into CommitGraphController.revealCommit; preserveExisting both enables multi-selection
 * there and picks PRESERVE instead of SET as the mode.
 */
package norterex;

class CommitRevealSelectionModel implements LinkSelectionModel {
  final CommitGraphController labelLayout;

  CommitRevealSelectionModel(CommitGraphController graph) {
    this.labelLayout = graph;
  }

  public boolean isSelected(CommitNode node) {
    return true;
  }

  public void setSelected(CommitNode node, boolean preserveExisting) {
    RefSelectionMode mode = preserveExisting ? RefSelectionMode.PRESERVE : RefSelectionMode.SET;
    this.labelLayout.revealCommit(node, preserveExisting, mode);
  }

  @Override
  public void setSelected(GraphItem node, boolean preserveExisting) {
    this.setSelected((CommitNode)node, preserveExisting);
  }

  @Override
  public boolean isSelected(GraphItem node) {
    return this.isSelected((CommitNode)node);
  }


}
