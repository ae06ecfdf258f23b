package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the group listeners of a compare view whenever the edited side changes or gets new
 * content, so that state such as a modified flag follows.
 */
class CompareModelListener implements SourceListener {
  final CompareModel model;

  CompareModelListener(@NotNull CompareModel model) {
    this.model = model;
  }

  @Override
  public void onModified() {
    // A modification and a reset notify the group the same way.
    model.notifyGroupChanged();
  }

  @Override
  public void onReset() {
    model.notifyGroupChanged();
  }
}
