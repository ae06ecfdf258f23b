/*
 * Inner-line apply action toward the middle, holding its HighlightContext just to read labels.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class InnerLineMiddleAction
    extends AbstractApplyInnerLineAction
{
  final HighlightContext outer;

  InnerLineMiddleAction(HighlightContext table, AbstractStripeTree left, AbstractStripeTree right)
  {
    super(left, right);
    outer = table;
  }

  @Override
  @Nullable
  protected String getLabel()
  {
    // Uses the configured label when a labels object is set, else fixed English text.
    return (outer.labels != null) ? outer.labels.innerLineMiddle : "Apply Inner-line Difference to Middle";
  }
}
