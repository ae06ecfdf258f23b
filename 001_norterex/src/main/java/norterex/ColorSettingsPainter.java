package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws each entry as its name with a swatch and hex code; groups show neither.
 */
class ColorSettingsPainter extends NodeRenderer<ColorEntry> {
  ColorSettingsPainter(ColorSettingsEditor panel) {
  }

  @Override
  @Nullable
  public PaintableImage getColor(@NotNull ColorEntry item, @NotNull NodeStateQuery context) {
    return item.withColor();
  }

  @Override
  public void renderItem(@NotNull ColorEntry item, @NotNull NodeStateQuery context, @NotNull StyledTextSink buffer) {
    buffer.getLogger(item.name);
  }

  @Override
  protected void renderSwatch(@NotNull ColorEntry item, @NotNull StyledTextSink buffer) {
    if (item.color != null) {
      // Only colored entries get a hex code.
      buffer.getLogger(Colors.toHex(item.color));
    }
  }
}
