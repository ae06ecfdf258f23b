/*
 * Selection-state source that can also supply a color for an element's check box, given its
 * tri-state, or null.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CellColorProvider extends SelectionState {
  @Nullable
  Color getColor(@NotNull Object element, @NotNull TriState state);
}
