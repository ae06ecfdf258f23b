/*
 * Base for table cell renderers that keep the shared connector colors and can add a triangle
 * marker after an image. It starts with empty text, does not support sorting, and wraps a painter
 * only when both checks in wrapPainter pass.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractGraphComparator extends TextCellRenderer
{
  protected final ConnectorColors graphSettings;

  protected AbstractGraphComparator(@NotNull ConnectorColors graphSettings)
  {
    super("");

    this.graphSettings = graphSettings;
  }

  @Override
  public final int compare(@NotNull Object item1, @NotNull Object item2, boolean ascending)
  {
    // Final, so subclasses cannot bring sorting back; every call throws.
    throw new BugException();
  }

  protected PaintableImage wrapPainter(PaintableImage painter, ReferenceItem commit, int lineHeight, Display display)
  {
    // If either check fails, the painter is returned unwrapped. The triangle is sized to the row's
    // line height.
    if (RefLabel.isHeadRefTriangleEnabled() && PullRequestReviewBase.isActionable(commit))
    {
      TriangleIcon circle = new TriangleIcon(true, lineHeight, display);
      return new GraphDecorator(this, painter, circle);
    }
    else
    {
      return painter;
    }
  }
}
