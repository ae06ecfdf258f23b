/*
 * Contract for per-row color arrays; implementations may return null.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

public interface LineColorizer {
    @Nullable
    Color[] getColors(int row, int len, StyleColorResolver colors);
}
