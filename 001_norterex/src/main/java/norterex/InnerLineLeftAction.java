/*
 * Inner-line apply action bound to a HighlightContext, whose labels field decides what getLabel
 * returns; the stripe trees go to the base class.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class InnerLineLeftAction
    extends AbstractApplyInnerLineAction
{
  final HighlightContext outer;

  InnerLineLeftAction(HighlightContext table, AbstractStripeTree left, AbstractStripeTree right)
  {
    super(left, right);
    outer = table;
  }

  @Override
  @Nullable
  protected String getLabel()
  {
    return (outer.labels != null) ? null : "Apply Inner-line Difference to Left";
  }
}
