package norterex;

import java.util.List;

class CollectCommitsTask extends Action {
  final GraphView source;
  final CommitGraphController filter;
  final MarkedCommitsTracker target;
  final Runnable onComplete;

  CollectCommitsTask(GraphView source, CommitGraphController selections, MarkedCommitsTracker target, Runnable runnable) {
    this.source = source;
    this.filter = selections;
    this.target = target;
    this.onComplete = runnable;
  }

  @Override
  protected void execute() {
    // Cast assumes the graph view's selection is a CommitNode; any other selection type fails
    // here.
    CommitNode node = (CommitNode) source.getSelection();
    // The hidden merge parents are queued and the callback runs only for a selectable node that
    // has a non-null list of them.
    if (MarkedCommitsTracker.isSelectable(node, filter)) {
      List children = node.getSelectableNodes();
      if (children != null) {
        target.pending.addAll(children);
        onComplete.run();
      }
    }
  }
}
