/*
 * Text item host that also supplies an optional icon drawn before each element's text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CellIconProvider extends TextItemHost {
  @Nullable
  PaintableImage getIcon(@NotNull Object element);
}
