package norterex;

import java.util.List;

/**
 * Refreshes every operation row of the output tree whenever the command queue reports a change.
 */
class CommandQueueListener implements ChangeListener2 {
  final ObservableDateFormatter owner;

  final OutputPaneView source;

  CommandQueueListener(OutputPaneView source, ObservableDateFormatter owner) {
    this.source = source;
    this.owner = owner;
  }

  @Override
  public void notifyChanged(Object o) {
    // Once the tree is disposed, the listener unregisters itself so later notifications do not
    // reach a dead widget.
    if (source.owner.viewer.isDisposed()) {
      this.owner.removeChangeListener(this);
      return;
    }
    // Batches all row refreshes into one tree update; finally guarantees endUpdate even if a
    // refresh throws.
    source.owner.viewer.beginUpdate();
    try {
      for (OperationEntry entry : (List<OperationEntry>) source.owner.outputModel.getChildren())
        entry.fireChanged();
    } finally {
      source.owner.viewer.endUpdate();
    }
  }
}
