package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * Card ordering whose wipe is set from outside right before a card switch: the direction, positive
 * forward, negative backward or zero for no wipe, and the pixel offset the wipe starts at, zero for
 * the panel's own.
 */
final class CardOffset implements CardOrdering
{
  private int direction;
  private int offset;

  /**
   * Call before each switch; the values stay until the next call.
   */
  void setOffset(int direction, int offset)
  {
    this.direction = direction;
    this.offset = offset;
  }

  @Override
  @Nullable
  public Integer compareBoxed(@Nullable Control card1, @Nullable Control card2)
  {
    // A zero offset gives null, so the wipe starts at the panel's own offset.
    return this.offset != 0 ? Integer.valueOf(this.offset) : null;
  }

  @Override
  public int compare(@Nullable Control card1, @Nullable Control card2)
  {
    // The cards are not looked at; only the direction that was set counts.
    return this.direction;
  }
}
