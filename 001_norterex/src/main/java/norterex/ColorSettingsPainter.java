/*
 * Draws each color tree row: the swatch from withColor, the entry name, and for color entries the
 * hex value of the color, with each text passed to the buffer's getLogger.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ColorSettingsPainter extends NodeRenderer {
  ColorSettingsPainter(ColorSettingsEditor panel) {
  }

  @Override
  @Nullable
  public PaintableImage createNodeView(@NotNull TreeNode item, @NotNull NodeStateQuery context) {
    return ((ColorEntry) item).withColor();
  }

  @Override
  public void render(@NotNull TreeNode item, @NotNull NodeStateQuery context, @NotNull StyledTextSink buffer) {
    buffer.getLogger(((ColorEntry) item).name);
  }

  @Override
  protected void checkNodeArgs(@NotNull TreeNode node, @NotNull StyledTextSink buffer) {
    ColorEntry item = (ColorEntry) node;
    // Groups have a null color, so only color entries get the hex text.
    if (item.color != null) {
      buffer.getLogger(Colors.toHex(item.color));
    }
  }
}
