/*
 * Receives a LinesChangedEvent for each change reported by the sender.
 */
package norterex;

public interface LinesChangedListener {

  void linesChanged(LinesChangedEvent event);
}
