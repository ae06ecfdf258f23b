/*
 * Maps text offsets to optional colour values, applies its colouring to a SpacedStyledText using a
 * CompareColorScheme, and declares begin and end hooks.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OffsetColorProvider {
  @Nullable Integer getColorAt(int offset);

  void applyTo(@NotNull SpacedStyledText textWidget, @NotNull CompareColorScheme colorProvider);

  void begin();

  void end();
}
