package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies colors, per-line text and tooltips used when painting styled text; a null color from
 * the style getters is allowed.
 */
public interface TextStyleProvider {

  /**
   * Returns the selection color used to paint the styled texts.
   *
   * @param argb Indicates, whether the color should be ARGB.
   * @return The color of the selection.
   */
  Color getSelectionColor(boolean argb);

  /**
   * Returns the style color for a given style.
   *
   * @param style The relevant style.
   * @return The color for the given style. A null color can be safely provided.
   */
  @Nullable
  Color getStyleColor(int style);

  /**
   * Returns the search highlight color for a given style.
   *
   * @param style The relevant style.
   * @param argb  Indicates, whether the color should be ARGB.
   * @return The color for the given style. A null color can be safely provided.
   */
  @Nullable
  Color getHighlightColor(int style, boolean argb);

  /**
   * Returns the background color for a given style.
   *
   * @param style The relevant style.
   * @param argb  Indicates, whether the color should be ARGB.
   * @return The color for the given style. A null color can be safely provided.
   */
  @Nullable
  Color getBackgroundColor(int style, boolean argb);

  /**
   * Returns the text lines at the given text line.
   *
   * @param line The relevant line.
   * @return The text lines at the line.
   */
  List getLinesAt(int line);

  /**
   * Return true to use styles.
   */
  boolean isVisible();

  /**
   * Returns the popup info for a given text item.
   *
   * @param item The relevant item.
   * @return The popup info for the text item. A {@code null} info can be safely provided.
   */
  @Nullable
  String getTooltip(SpacedStyledText item, int line, boolean error);

  /**
   * Foreground used when no style color applies; must never be null.
   */
  @NotNull
  Color getDefaultForeground();

  /**
   * Background used when no style color applies; must never be null.
   */
  @NotNull
  Color getDefaultBackground();

}
