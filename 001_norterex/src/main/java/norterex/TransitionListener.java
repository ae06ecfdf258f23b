package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * Told when a card panel has finished switching to another card.
 */
public interface TransitionListener
{
  void transitionFinished(@Nullable Control card);
}
