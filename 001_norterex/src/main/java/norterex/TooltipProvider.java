/*
 * Fills a text sink for a pointer position; Tooltip hides when nothing is written.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

public interface TooltipProvider {
  void showToolTip(@NotNull Point position, @NotNull StyledTextSink textSink);
}
