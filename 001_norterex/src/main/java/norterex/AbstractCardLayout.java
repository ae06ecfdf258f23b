/*
 * Base for the layouts a CardPanel uses: subclasses choose, size and place cards, while the final
 * computeSize first records that SWT asked for a size and then delegates to calculateSize.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.Nullable;

abstract class AbstractCardLayout extends Layout
{
  /**
   * Set by the first computeSize call; CardPanel requests a relayout after a card switch only once
   * this is true.
   */
  boolean sizeComputed;

  @Nullable
  public abstract Control getCurrentCard();
  public abstract void showCard(@Nullable Control card);
  protected abstract Point calculateSize(Composite c, int wHint, int hHint, boolean flushCache);
  public abstract void layout(Composite c, boolean flushCache);

  @Override
  public final Point computeSize(Composite c, int wHint, int hHint, boolean flushCache)
  {
    sizeComputed = true;
    return calculateSize(c, wHint, hHint, flushCache);
  }
}
