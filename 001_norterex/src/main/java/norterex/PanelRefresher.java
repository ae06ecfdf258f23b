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
    // Skips work if the gutter was disposed before this ran.
    if (outer.gutter.isDisposed()) {
      return;
    }

    int top = outer.gutter.getHeaderHeight();

    // Gap is added only when a top control exists above the header.
    if (outer.gutter.hasTopControl()) {
      top += outer.gutter.getGap();
    }

    int use = outer.gutter.getClientHeight();
    // Below is whatever height remains after header and client area.
    int below = outer.gutter.getSize().y - use - top;
    outer.scroller.setOffsets(top, below);
    outer.scroller.setBounds(top, below);
  }
}
