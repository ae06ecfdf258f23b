package norterex;

class PanelRefresher
    implements Runnable
{
  final HighlightContext outer;

  PanelRefresher(HighlightContext schemeTable)
  {
    outer = schemeTable;
  }

  /**
   * @see Runnable#run
   */
  @Override
  public void run()
  {
    // Skips work if the merge pane was disposed before this ran.
    if (outer.mergePane.isDisposed()) {
      return;
    }

    int top = outer.mergePane.getHeaderHeight();

    // Gap is added only when a top control exists above the header.
    if (outer.mergePane.hasTopControl()) {
      top += outer.mergePane.getGap();
    }

    int use = outer.mergePane.getClientHeight();
    // Below is whatever height remains after header and client area.
    int below = outer.mergePane.getSize().y - use - top;
    outer.mainPanel.setOffset(top, below);
    outer.mainPanel.setOffset(top, below);
  }
}
