package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * Colors of the current theme, looked up by key.
 */
public interface ColorTheme {
  /**
   * Null when the theme has no color for the key.
   */
  @Nullable
  Color getColor(String key);

  /**
   * The color for the key as seen by a control of the given skin class, or defaultValue when the
   * theme has none.
   */
  @Nullable
  Color getColor(String key, @Nullable String skinClass, @Nullable Color defaultValue);
}
