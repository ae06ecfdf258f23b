package norterex;

import org.jetbrains.annotations.Nullable;

class ApplySelectionToMiddleAction
    extends AbstractApplySelectionAction
{
  final HighlightContext outer;

  ApplySelectionToMiddleAction(HighlightContext table, AbstractStripeTree left, AbstractStripeTree right, String lineSep)
  {
    super(left, right, lineSep);
    outer = table;
  }

  /**
   * Returns the result part of the given block.
   */
  @Override
  protected NodeListEntry narrow(NodeListEntry block)
  {
    return ((ResultView)block).getResult();
  }

  @Override
  @Nullable
  protected String getLabel()
  {
    return "Apply Selection to Middle";
  }
}
