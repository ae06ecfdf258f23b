/*
 * Selection apply action that narrows each block to its result part, keeping its HighlightContext
 * only to read labels.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class SelectionMiddleAction
    extends AbstractApplySelectionAction
{
  final HighlightContext outer;

  SelectionMiddleAction(HighlightContext table, AbstractStripeTree left, AbstractStripeTree right, String lineSep)
  {
    super(left, right, lineSep);
    outer = table;
  }

  /**
   * Returns the result part of the given block.
   */
  protected MergeBlock narrow(MergeBlock block)
  {
    // Needs a ResultView, else the cast throws ClassCastException.
    return ((ResultView)block).getResult();
  }

  @Override
  @Nullable
  protected String getLabel()
  {
    // Uses the configured middle label when labels exist, otherwise fixed English text.
    return (outer.labels != null) ? outer.labels.selectionMiddle : "Apply Selection to Middle";
  }

  /**
   * @see AbstractApplySelectionAction#narrow(NodeListEntry)
   */
  @Override
  protected NodeListEntry narrow(NodeListEntry block)
  {
    // The cast chooses the MergeBlock overload, not this one.
    return narrow((MergeBlock)block);
  }
}
