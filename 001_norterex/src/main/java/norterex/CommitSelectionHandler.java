/*
 * Forwards a selected node pair to the owning frame's selection tracker, passing null for two
 * arguments, the frame's only-head mode, and false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitSelectionHandler implements SelectionHandler {
  final LogFileFrame owner;

  CommitSelectionHandler(LogFileFrame owner) {
    this.owner = owner;
  }

  @Override
  public void selectRange(@NotNull NodePair edge) {
    this.owner.selectionTracker
        .showSelection(edge, null, null, this.owner.isOnlyHeadMode(), false);
  }
}
