/*
 * Decides whether the HEAD line is drawn strong, first from the preserve-color setting and
 * otherwise by comparing the provider's DPI factor with the configured minimum.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import org.jetbrains.annotations.NotNull;

public final class HeadLineStyler {
  private static final IntegerProperty headLineDpiProp = new HeadLineDpiScalingProp();
  public static final BooleanProperty headLinePreservesColorProp = new HeadLinePreservesColorProp();
  @NotNull
  private final ThemeColorProvider settings;
  private int lastDpi;
  private boolean cachedStrong;

  public static boolean isDpiAtLeast(int requiredDpi, ThemeColorProvider colorProvider) {
    return colorProvider.getDpiFactor() >= requiredDpi;
  }

  public HeadLineStyler(@NotNull ThemeColorProvider settings) {
    this.settings = settings;
  }

  public boolean isStrongHeadLine() {
    if (headLinePreservesColorProp.getValueSynchronized()) {
      return true;
    }
    // The comparison is redone only when the minimum differs from the last one seen; lastDpi
    // starts at 0, below the declared minimum of 1, so the first call computes it. Example:
    // minimum 2 with DPI factor 1 caches false.
    int minDpi = headLineDpiProp.getValue();
    if (minDpi != lastDpi) {
      this.cachedStrong = isDpiAtLeast(minDpi, settings);
      lastDpi = minDpi;
    }

    return cachedStrong;
  }
}
