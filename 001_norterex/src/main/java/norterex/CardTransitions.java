/*
 * Entry point for wipe animations on a CardPanel. Both factory methods replace the panel's layout
 * with a WipeCardLayout that receives this object's listener list, so listeners added later still
 * get the transitions. installDefault orders cards with WipeOrdering, which compares their
 * positions among the panel's children.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class CardTransitions
{
  public static CardTransitions installDefault(CardPanel panel)
  {
    CardTransitions transitions = new CardTransitions();
    panel.setCardLayout(new WipeCardLayout(panel, new WipeOrdering(panel), transitions.listeners));
    return transitions;
  }

  public static CardTransitions install(CardPanel panel, CardOrdering ordering)
  {
    CardTransitions transitions = new CardTransitions();
    panel.setCardLayout(new WipeCardLayout(panel, ordering, transitions.listeners));
    return transitions;
  }

  public static void markIntermediate(@NotNull Control card)
  {
    // WipeOrdering reads this flag to treat the card as intermediate when it picks a wipe
    // direction.
    card.setData("intermediate", Boolean.TRUE);
  }

  /**
   * Interpreted by WipeOrdering when exactly one card is intermediate: 0 means no wipe, 2 always
   * wipes forward, and any other value wipes forward only when leaving the intermediate card.
   */
  static final int wipeIntermediateMode = SystemProperties.getInt("wipeAnimation.wipeIntermediate", 0, 2, 1);
  private final List listeners = new ArrayList();

  private CardTransitions()
  {
    // Avoid direct instantiation
  }

  public void addListener(TransitionListener listener)
  {
    listeners.add(listener);
  }
}
