/*
 * Inner-line apply action toward the right, holding its HighlightContext just to read labels.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class InnerLineRightAction
    extends AbstractApplyInnerLineAction
{
  final HighlightContext outer;

  InnerLineRightAction(HighlightContext table, AbstractStripeTree left, AbstractStripeTree right)
  {
    super(left, right);
    outer = table;
  }

  @Override
  @Nullable
  protected String getLabel()
  {
    // Uses the configured label when a labels object is set, else fixed English text.
    return (outer.labels != null) ? outer.labels.innerLineRight : "Apply Inner-line Difference to Right";
  }
}
