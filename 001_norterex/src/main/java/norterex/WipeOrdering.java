package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

class WipeOrdering implements CardOrdering
{
  final CardPanel cards;

  WipeOrdering(CardPanel cards)
  {
    this.cards = cards;
  }

  @Override
  public Integer compareBoxed(@Nullable Control card1, @Nullable Control card2)
  {
    return null;
  }

  /**
   * Positive means wipe forward, negative backward, zero no wipe; for example going from index 1
   * to 3 gives 2.
   */
  @Override
  public int compare(@Nullable Control card1, @Nullable Control card2)
  {
    // Identify the indices of the cards
    int index1 = -1;
    int index2 = -1;
    boolean intermediate1 = false;
    boolean intermediate2 = false;
    Control[] kids = cards.getChildren();
    for (int i = 0; i < kids.length; i++)
    {
      Control kid = kids[i];
      boolean intermediate = Boolean.TRUE.equals(kid.getData("intermediate"));
      if (kid == card1)
      {
        index1 = i;
        intermediate1 = intermediate;
      }

      if (kid == card2)
      {
        index2 = i;
        intermediate2 = intermediate;
      }
    }

    // Unknown, absent or identical cards are never animated.
    if (card2 == null || card1 == null || index1 < 0 || index2 < 0 || index1 == index2)
    {
      return 0;
    }

    if (!intermediate1 && !intermediate2)
    {
      // Retract backward, advance forward
      return index2 - index1;
    }

    if (intermediate1 == intermediate2 || CardTransitions.wipeIntermediateMode == 0)
    {
      // Both are intermediate, or wiping for intermediate cards is disabled
      return 0;
    }

    if (CardTransitions.wipeIntermediateMode == 2)
    {
      // Forward
      return 1;
    }

    // No wipe when entering an intermediate card, forward when leaving one
    return intermediate2 ? 0 : 1;
  }
}
