/*
 * Callback that paints extra content into a tree or table cell, given the paint event, element and
 * bounds.
 */
package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

public interface BackgroundPainter {
  void paint(Event event, Object element, Rectangle bounds);
}
