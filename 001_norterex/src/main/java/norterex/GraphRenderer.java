/*
 * Contract for painting the graph's visible rows and handling events in them. It also draws one
 * item's text into a styled sink under a cancel flag, and describes an item into a string builder.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public interface GraphRenderer {
  int handleEvent(VisibleGraphRows view, int atX, int rowHeight, boolean dumpInlineInfo,
      GC gc, Display display, Event event);

  void paintRows(List<? extends GraphItem> visibleItems, VisibleGraphRows view, Set<GraphItem> selectedItems,
      int offset, int rowHeight, int unsafe,
      int clipY, boolean onLastTransitList, boolean unused,
      ColorScheme colorScheme, GC gc, Display display, Event event);

  void reset();

  void drawItem(@NotNull GraphItem item, int x, @NotNull StyledTextSink layout, @NotNull BooleanFlag cancelFlag);

  void describeItem(@NotNull GraphItem item, StringBuilder sb);
}
