/*
 * Copies the lines of one change block from one stripe tree into the matching block of the other,
 * with applyLeftToRight choosing the direction. applyChange delegates to applyChangeAt with offset
 * 0. applyChangeAt checks that the target can be edited and that the source index is not empty,
 * then calls transferLines. transferLines first moves selection or focus as the subclass's
 * PostChangeBehavior asks, then looks up both line ranges in each tree's GraphPositionCache and
 * replaces the target range with the source lines.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class DiffChangeApplier
{
   private final AbstractStripeTree leftTree;
   private final AbstractStripeTree rightTree;
   private final AbstractGroupAction focusTracker;
   /**
    * Enables the end-of-file case in transferLines, where the target's trailing empty line is
    * replaced too. It is only consulted when offset is 0.
    */
   private final boolean includeTrailingEmptyLine;

   protected DiffChangeApplier(@NotNull AbstractStripeTree tree1, @NotNull AbstractStripeTree tree2, @NotNull AbstractGroupAction focusTracker, boolean includeTrailingEmptyLine)
   {
      this.leftTree = tree1;
      this.rightTree = tree2;
      this.focusTracker = focusTracker;
      this.includeTrailingEmptyLine = includeTrailingEmptyLine;
   }

   /**
    * Chosen per target node. FOCUS_NEXT_CHANGE and FOCUS_CHANGED_EDITOR each trigger a move in
    * transferLines; any other value leaves selection and focus alone.
    */
   protected abstract PostChangeBehavior getPostChangeBehavior(NodeListEntry node);

   public final void applyChange(@NotNull NodeListEntry node1, @NotNull NodeListEntry node2, boolean applyLeftToRight)
   {
      this.applyChangeAt(node1, node2, applyLeftToRight, 0);
   }

   /**
    * node1 belongs to the left tree and node2 to the right; applyLeftToRight only decides which
    * side is the source. Nothing happens if the target is hidden, has selection mode NONE or does
    * not allow edits, or if the source index is empty.
    */
   public final void applyChangeAt(@NotNull NodeListEntry node1, @NotNull NodeListEntry node2, boolean applyLeftToRight, int offset)
   {
      AbstractStripeTree targetTree;
      AbstractStripeTree sourceTree = applyLeftToRight ? leftTree : rightTree;
      targetTree = applyLeftToRight ? rightTree : leftTree;
      if (targetTree.isVisible() && targetTree.getLines().getSelectionMode() != TextSelectionMode.NONE && targetTree.isAllowEdit()) {
         GraphPositionCache sourceCache = sourceTree.getNodeIndex();
         GraphPositionCache targetCache = targetTree.getNodeIndex();
         if (sourceCache.isEmpty()) {
            return;
         }

         transferLines(offset, sourceTree, targetTree, sourceCache, targetCache, applyLeftToRight ? node1 : node2, applyLeftToRight ? node2 : node1);
      }
   }

   private void transferLines(int offset, AbstractStripeTree tree1, AbstractStripeTree tree2, GraphPositionCache cache1, GraphPositionCache cache2, NodeListEntry node1, NodeListEntry node2)
   {
      // Here tree1, cache1 and node1 are the source side and tree2, cache2 and node2 the target
      // side. Selection and focus change before any text is replaced.
      PostChangeBehavior changeBehavior = this.getPostChangeBehavior(node2);
      if (changeBehavior == PostChangeBehavior.FOCUS_NEXT_CHANGE) {
         AbstractStripeTree stripeTree = (AbstractStripeTree)this.focusTracker.getSelected();
         // If focus is in neither tree of this transfer, the next change is selected in the source
         // tree.
         if (stripeTree != tree1 && stripeTree != tree2) {
            stripeTree = tree1;
         }

         NodeListEntry node;
         if (stripeTree == tree1) {
            node = stripeTree.findVisibleSibling(node1);
            if (node != null) {
               stripeTree.select(node);
            }
         } else {
            node = stripeTree.findVisibleSibling(node2);
            if (node != null) {
               stripeTree.select(node);
            }
         }
      } else if (changeBehavior == PostChangeBehavior.FOCUS_CHANGED_EDITOR && (AbstractStripeTree)this.focusTracker.getSelected() != tree2) {
         tree2.select(node2);
         tree2.focus();
      }

      // If any of these positions is missing, no text changes, although the selection move above
      // has already happened.
      Integer sourceStart = cache1.getStart(node1);
      Integer sourceEnd = cache1.getEnd(node1);
      Integer targetStart = cache2.getStart(node2);
      if (sourceStart != null && sourceEnd != null && targetStart != null) {
         int from = sourceStart.intValue();
         int to = sourceEnd.intValue();
         int targetFrom = targetStart.intValue();
         int targetTo = cache2.getEnd(node2);
         String[] lines = tree1.getLinesRange(from, to);
         cache2.removeRow(node2, to - from);
         // when the source block reaches the end, the target's empty last line is replaced as well
         byte extraLine;
         // Worked example: a source block 8 to 10 in a 10-row source, and a target block 5 to 7 in
         // an 8-row target whose row 7 is empty, with offset 0. These give extraLine 1, so the
         // call becomes replaceLines(5, 8, lines).
         if (this.includeTrailingEmptyLine && offset == 0 && to == tree1.getRowCount() && targetTo == tree2.getRowCount() - 1 && tree2.getLineText(tree2.getRowCount() - 1).isEmpty())
         {
            extraLine = 1;
         } else {
            extraLine = 0;
         }
         // offset shifts both ends of the target range by the same amount.
         tree2.replaceLines(targetFrom + offset, targetTo + extraLine + offset, lines);
      }
   }
}
