package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source of colors that are resolved only when drawn: for the control drawn on, or by theme key
 * such as "comment.textForeground".
 */
public interface ColorProvider {

  /**
   * Null when there is no color for that control; getColor never returns null.
   */
  @Nullable
  Color colorFor(@NotNull Control control);

  @NotNull
  Color getColor(@NotNull String key);
}
