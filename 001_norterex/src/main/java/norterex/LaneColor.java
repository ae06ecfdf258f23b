/*
 * Immutable color of one lane. order ranks lanes in merges and painting, color is what gets drawn,
 * baseColor is the ref's own color, and a fixed lane wins merges over one that is not fixed.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LaneColor {
  private final String name;
  final CommitRef3 ref;
  public final int order;
  @Nullable
  public final Color color;
  @Nullable
  final Color baseColor;
  final boolean fixed;
  public final boolean enabled;

  protected LaneColor(@NotNull String name, @Nullable CommitRef3 ref, int order, @Nullable Color normalColor, @Nullable Color plainColor, boolean fixed, boolean enabled) {
    this.name = name;
    this.ref = ref;
    this.order = order;
    this.color = normalColor;
    this.baseColor = plainColor;
    this.fixed = fixed;
    this.enabled = enabled;
  }

  @Override
  public String toString() {
    return this.name;
  }

  public int getOrder() {
    return this.order;
  }
}
