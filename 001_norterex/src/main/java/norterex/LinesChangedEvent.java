/*
 * An immutable notification carrying the LineTextEditor whose lines changed, plus a fullRefresh
 * flag set by the sender.
 */
package norterex;

public final class LinesChangedEvent {

  private final LineTextEditor lines;
  private final boolean fullRefresh;

  public LinesChangedEvent(LineTextEditor lines, boolean fullRefresh) {
    this.lines = lines;
    this.fullRefresh = fullRefresh;
  }

  public LineTextEditor getLines() {
    return lines;
  }

  public boolean isFullRefresh() {
    return fullRefresh;
  }
}
