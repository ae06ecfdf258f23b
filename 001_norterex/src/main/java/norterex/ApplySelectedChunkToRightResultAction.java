package norterex;

import org.jetbrains.annotations.Nullable;

class ApplySelectedChunkToRightResultAction
    extends AbstractApplySelectionAction
{
  final HighlightContext outer;

  ApplySelectedChunkToRightResultAction(HighlightContext table, AbstractStripeTree left, AbstractStripeTree right, String lineSep)
  {
    super(left, right, lineSep);
    outer = table;
  }

  /**
   * Returns the right part of the given block.
   */
  @Override
  protected NodeListEntry narrow(NodeListEntry block)
  {
    return ((LinkedBlock)block).getRight();
  }

  @Override
  @Nullable
  protected String getLabel()
  {
    return "Apply Selection to Right";
  }
}
