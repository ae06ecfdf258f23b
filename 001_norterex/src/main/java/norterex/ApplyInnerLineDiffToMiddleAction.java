package norterex;

import org.jetbrains.annotations.Nullable;

class ApplyInnerLineDiffToMiddleAction
    extends AbstractApplyInnerLineAction
{
  /**
   * Only the table is kept here; the superclass gets the two stripe trees.
   */
  final HighlightContext outer;

  ApplyInnerLineDiffToMiddleAction(HighlightContext table, AbstractStripeTree left, AbstractStripeTree right)
  {
    super(left, right);
    outer = table;
  }

  @Override
  @Nullable
  protected String getLabel()
  {
    return "Apply Inner-line Difference to Middle";
  }
}
