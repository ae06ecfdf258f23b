package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Follows the scrolling of one side of a compare view: the other side is synchronized and the
 * connections are repainted.
 */
class ScrollPositionListener implements ScrollListener {
  final CompareModel model;
  private long lastRevision;

  /**
   * Registers itself on the pane, so the caller need not keep a reference.
   */
  ScrollPositionListener(@NotNull CompareModel model, @NotNull SidePane pane) {
    this.model = model;
    // Starts from the pane's current revision, so the first plain scroll already refreshes the
    // colors.
    this.lastRevision = pane.getRevision();

    pane.addScrollListener(this);
    // A line change records the new revision, so the scroll caused by that edit only updates the
    // revision.
    pane.addLinesListener(event -> lastRevision = pane.getRevision());
  }

  @Override
  public void scrolled(@NotNull LineTextEditor pane) {
    // Synchronization runs on every scroll, whether or not the text changed.
    model.scrollSynchronizer.onPaneScrolled((SidePane) pane);

    long newRevision = pane.getRevision();
    // An unchanged revision means a plain scroll, so only then are the line colors refreshed.
    if (lastRevision == newRevision) {
      model.lineColors.refresh();
    } else {
      lastRevision = newRevision;
    }
  }
}
