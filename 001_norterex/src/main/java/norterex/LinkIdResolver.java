/*
 * Maps a point in a graph item's row, plus the lane index from the view's cached key, to a link
 * id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LinkIdResolver {
  Object getLinkId(GraphItem item, int x, int y, ItemTextRenderer provider,
      @NotNull GraphView view, @NotNull LinkSelectionModel selection, int index);
}
