/*
 * Composite that shows one child at a time through an AbstractCardLayout, with SingleCardLayout as
 * the default. showCard always updates the layout's current card. Only when the card actually
 * changes does it hide the old card, show the new one, relay out once a size has been computed,
 * and notify the listener.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CardPanel extends Composite
{
  private AbstractCardLayout cardLayout;
  private CardListener listener;

  public CardPanel(@NotNull Composite parent)
  {
    super(parent, SWT.NONE);

    setCardLayout(new SingleCardLayout());

    ThemeUtils.setSkinClass("inherit", this);
  }

  public AbstractCardLayout getCardLayout()
  {
    return cardLayout;
  }

  /**
   * Installs the layout both as the tracked card layout and as SWT's layout of this composite;
   * CardTransitions calls this to swap in a wipe layout.
   */
  void setCardLayout(AbstractCardLayout cardLayout)
  {
    this.cardLayout = cardLayout;
    setLayout(cardLayout);
  }

  @Nullable
  public Control getCurrentCard()
  {
    return cardLayout.getCurrentCard();
  }

  /** Shows the selected card or none. */
  public void showCard(@Nullable Control control)
  {
    if (control != null)
    {
      // Only direct children of this panel can be cards.
      Assertions.assertTrue(control.getParent() == this);
    }

    // Read before the layout is updated so the change can be detected; passing the card that is
    // already shown still reaches the layout but skips the visibility changes, the relayout and
    // the listener.
    Control current = getCurrentCard();
    cardLayout.showCard(control);
    if (current == control)
    {
      return;
    }

    if (current != null)
    {
      current.setVisible(false);
    }

    if (control != null)
    {
      control.setVisible(true);
    }

    // Make sure the layout is up to date
    if (cardLayout.sizeComputed)
    {
      requestLayout();
    }

    if (listener != null)
    {
      listener.cardShown(control);
    }
  }

  public void setCardListener(CardListener cardListener)
  {
    this.listener = cardListener;
  }

  @Override
  public Layout getLayout()
  {
    // Always report the card layout
    return getCardLayout();
  }
}
