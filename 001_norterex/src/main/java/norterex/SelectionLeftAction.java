/*
 * Selection apply action that narrows each block to its left side, keeping its HighlightContext
 * only to read labels.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class SelectionLeftAction
    extends AbstractApplySelectionAction
{
  final HighlightContext outer;

  SelectionLeftAction(HighlightContext table, AbstractStripeTree left, AbstractStripeTree right, String lineSep)
  {
    super(left, right, lineSep);
    outer = table;
  }

  /**
   * Returns the left part of the given block.
   */
  protected MergeBlock narrow(MergeBlock block)
  {
    // The block must be a LinkedBlock; any other type throws ClassCastException.
    return ((LinkedBlock)block).getLeft();
  }

  @Override
  @Nullable
  protected String getLabel()
  {
    return (outer.labels != null) ? null : "Apply Selection to Left";
  }

  /**
   * @see AbstractApplySelectionAction#narrow(NodeListEntry)
   */
  @Override
  protected NodeListEntry narrow(NodeListEntry block)
  {
    // Casting to MergeBlock picks the overload above rather than calling this method again.
    return narrow((MergeBlock)block);
  }
}
