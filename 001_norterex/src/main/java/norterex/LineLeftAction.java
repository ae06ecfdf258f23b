/*
 * Line apply action bound to a HighlightContext whose labels field decides getLabel's result; the
 * stripe trees, line separator and Function go to AbstractApplyLineAction.
 */
package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

class LineLeftAction
    extends AbstractApplyLineAction
{
  final HighlightContext outer;

  LineLeftAction(HighlightContext tb, AbstractStripeTree left, AbstractStripeTree right, String lineSep, Function bl)
  {
    super(left, right, lineSep, bl);
    outer = tb;
  }

  @Override
  @Nullable
  protected String getLabel()
  {
    return (outer.labels != null) ? null : "Apply Line to Left";
  }
}
