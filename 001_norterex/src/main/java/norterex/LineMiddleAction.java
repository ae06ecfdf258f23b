/*
 * Line apply action toward the middle; it passes the stripe trees, line separator and Function to
 * its base class and keeps the HighlightContext for labels.
 */
package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

class LineMiddleAction
    extends AbstractApplyLineAction
{
  final HighlightContext outer;

  LineMiddleAction(HighlightContext table, AbstractStripeTree left, AbstractStripeTree right, String lineSep, Function bl)
  {
    super(left, right, lineSep, bl);
    outer = table;
  }

  @Override
  @Nullable
  protected String getLabel()
  {
    return (outer.labels != null) ? outer.labels.lineMiddle : "Apply Line to Middle";
  }
}
