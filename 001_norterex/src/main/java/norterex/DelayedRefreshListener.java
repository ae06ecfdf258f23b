package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Compares again after edits of one side. The comparison is debounced, so a burst of edits within
 * 500 ms starts one comparison.
 */
class DelayedRefreshListener implements SourceListener {
  final CompareModel model;
  private final SidePane pane;
  private final RunnableDispatcher debouncer;

  DelayedRefreshListener(@NotNull CompareModel model, @NotNull SidePane pane) {
    this.model = model;
    this.pane = pane;
    // The pane goes to the dispatcher together with the 500 ms delay.
    this.debouncer = new RunnableDispatcher(500, pane);
  }

  @Override
  public void onModified() {
    debouncer.submit(() -> {
      // The task runs later, so the pane may have been closed meanwhile.
      if (pane.isDisposed()) {
        return;
      }
      // comparisonState is read when the debounced task runs, not at the time of the edit.
      model.restartComparison(true, model.comparisonState);
    });
  }

  /**
   * New content is compared by whoever set it, so nothing is left to do here.
   */
  @Override
  public void onReset() {
  }
}
