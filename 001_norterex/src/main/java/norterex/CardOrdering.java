package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * Decides in which direction a card panel wipes from one card to another.
 */
interface CardOrdering
{
  /**
   * A direction that overrides compare, or null to use compare.
   */
  @Nullable
  Integer compareBoxed(@Nullable Control card1, @Nullable Control card2);

  /**
   * Positive wipes forward, negative backward, zero switches without a wipe.
   */
  int compare(@Nullable Control card1, @Nullable Control card2);
}
