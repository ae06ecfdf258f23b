/*
 * Gives the whole client area to one current card and hides every other child; the preferred size
 * is the largest width and the largest height over all children. Until showCard is called, the
 * first layout pass adopts the first child as the current card. A disposed current card reads as
 * no card.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

final class SingleCardLayout extends AbstractCardLayout
{
  @Nullable
  private Control currentCard;

  /**
   * Cleared once the first child is adopted or a card is chosen explicitly, so a later
   * showCard(null) is not overridden by the first child.
   */
  private boolean showFirst = true;

  @Override
  protected Point calculateSize(Composite c, int wHint, int hHint, boolean flushCache)
  {
    int x = 0;
    int y = 0;
    for (Control child : c.getChildren())
    {
      // Width and height are maximised separately, so children of 100x40 and 60x80 give 100x80.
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
    Control[] children = c.getChildren();

    // Make sure that the first card is shown if no other card was.
    for (Control child : children)
    {
      if (currentCard == null && showFirst)
      {
        showFirst = false;
        currentCard = child;
      }

      if (child == currentCard)
      {
        Sizes.setBounds(area.x, area.y, area.width, area.height, child);
      }
      else
      {
        // Only the other children are hidden here; the current card is made visible after the loop
        // through getCurrentCard, which also drops a disposed card.
        child.setVisible(false);
      }
    }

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
      // The current card might already have been disposed
      currentCard = null;
    }

    return currentCard;
  }

  @Override
  public void showCard(@Nullable Control card)
  {
    currentCard = card;
    showFirst = false;
  }
}
