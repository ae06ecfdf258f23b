/*
 * Maps a graph node to the DotPainter that draws it; the result must not be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SymbolFactory {
  @NotNull
  DotPainter create(@NotNull GraphNode3 node);
}
