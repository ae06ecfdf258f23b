package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Card layout that slides the new card in from the right when moving forward and from the left
 * when moving back; the ordering decides the direction, and the listeners are told when a switch
 * is complete.
 */
final class WipeCardLayout extends AbstractCardLayout
{
  /**
   * A wipe takes STEPS timer ticks of STEP_MILLIS each, so about 8 * 15 = 120 ms plus the time the
   * layouts take.
   */
  private static final int STEPS = 8;
  private static final int STEP_MILLIS = 15;

  private final CardPanel panel;
  private final CardOrdering ordering;
  private final List listeners;
  @Nullable
  private Control currentCard;
  private boolean showFirst = true;
  /** sign of the running wipe, 0 when none runs */
  private int direction;
  private int step;

  WipeCardLayout(@NotNull CardPanel panel, @NotNull CardOrdering ordering, @NotNull List listeners)
  {
    this.panel = panel;
    this.ordering = ordering;
    this.listeners = listeners;
  }

  @Override
  protected Point calculateSize(Composite c, int wHint, int hHint, boolean flushCache)
  {
    // Like SingleCardLayout: the largest child in each direction, so switching keeps the size.
    int x = 0;
    int y = 0;
    for (Control child : c.getChildren())
    {
      Point pSize = Sizes.preferredSize(child, flushCache);
      x = Math.max(x, pSize.x);
      y = Math.max(y, pSize.y);
    }
    return new Point(x, y);
  }

  @Override
  public void layout(Composite c, boolean flushCache)
  {
    Rectangle area = c.getClientArea();
    for (Control child : c.getChildren())
    {
      // Until a card is shown, the first child becomes the current card; after showCard, even
      // showCard(null), no child is picked this way.
      if (currentCard == null && showFirst)
      {
        showFirst = false;
        currentCard = child;
      }

      if (child == currentCard)
      {
        // During a wipe the card starts a panel width to the side and moves in step by step.
        int offset = direction * area.width * (STEPS - step) / STEPS;
        // With a panel 400 wide, direction 1 and step 2, the card sits 400 * 6 / 8 = 300 to the
        // right; at step 8 the offset is 0.
        Sizes.setBounds(area.x + offset, area.y, area.width, area.height, child);
      }
      else
      {
        child.setVisible(false);
      }
    }

    // getCurrentCard drops a disposed card, so a disposed control is never made visible.
    Control control = getCurrentCard();
    if (control != null)
    {
      control.setVisible(true);
    }
  }

  @Override
  @Nullable
  public Control getCurrentCard()
  {
    if (currentCard != null && currentCard.isDisposed())
    {
      currentCard = null;
    }
    return currentCard;
  }

  @Override
  public void showCard(@Nullable Control card)
  {
    Control previous = getCurrentCard();
    currentCard = card;
    showFirst = false;
    if (card == previous)
    {
      return;
    }

    // A switch that starts while a wipe runs continues the running transition, so begin and end
    // stay paired.
    if (direction == 0)
    {
      for (Object listener : new ArrayList(listeners))
      {
        ((TransitionListener) listener).beginUpdate();
      }
    }

    // When compareBoxed gives null, compare decides. A positive result starts the card a panel
    // width to the right, a negative one to the left.
    Integer boxed = ordering.compareBoxed(previous, card);
    int compare = boxed != null ? boxed : ordering.compare(previous, card);
    direction = Integer.signum(compare);
    // The new wipe starts at a full panel width, also when it replaces a running one.
    step = 0;
    // Equal cards, or no computed size yet, switch at once, and the listeners get endUpdate right
    // away.
    if (direction == 0 || !sizeComputed)
    {
      direction = 0;
      // Without a wipe the new card still gets the panel's area, also when it was never shown.
      panel.requestLayout();
      finished();
      return;
    }

    panel.getDisplay().timerExec(STEP_MILLIS, this::nextStep);
  }

  private void nextStep()
  {
    // A tick after the panel is disposed, or after an immediate switch set direction to 0, does
    // nothing.
    if (panel.isDisposed() || direction == 0)
    {
      return;
    }

    step++;
    // The last tick lays out with direction 0, so the card ends at offset 0 before endUpdate.
    if (step >= STEPS)
    {
      direction = 0;
    }
    panel.layout(true);
    if (direction != 0)
    {
      panel.getDisplay().timerExec(STEP_MILLIS, this::nextStep);
    }
    else
    {
      finished();
    }
  }

  private void finished()
  {
    // The listeners are copied, so a listener may add or remove listeners while it is called.
    for (Object listener : new ArrayList(listeners))
    {
      ((TransitionListener) listener).endUpdate();
    }
  }
}
