package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A border beside one side of a two-way compare view; the side supplies the line labels that it
 * shows.
 */
abstract class BorderPaneBase {
  final boolean allowGeometryReuse;
  final DiffCounts positions;
  final DiffColorScheme colors;

  /**
   * All three are fixed here; positions and colors must not be null.
   */
  protected BorderPaneBase(boolean allowGeometryReuse, @NotNull DiffCounts positions, @NotNull DiffColorScheme colors) {
    this.allowGeometryReuse = allowGeometryReuse;
    this.positions = positions;
    this.colors = colors;
  }

  @NotNull
  protected abstract LineLabelProvider getLabelProvider();
}
