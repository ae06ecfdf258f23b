/*
 * Editor pane of the merge view whose rows carry ChangeFlagNode entries pointing at MergeBlocks.
 * Navigation starts from the block under the caret and follows the block chain to a conflicted
 * block: findPrevious walks forwards and findNext walks backwards. The public boolean methods
 * report whether such a block exists. The void ones select that block and scroll it into view.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MergeEditorPane extends AbstractStripeTree {
   protected MergeEditorPane(
      @NotNull String name, @NotNull Composite parent, @NotNull RowStyler noteformatter, @NotNull FontSettings context, @NotNull BlockNavigator user, @NotNull CompareColorScheme navigator
   ) {
      super(name, parent, noteformatter, context, user, navigator);
   }

   @NotNull
   @Override
   protected final ListCanvas createIndicator(@NotNull Composite parent) {
      return new LineNumberRuler(parent, this);
   }

   public final boolean registerTextChangeListener() {
      // True when a conflicted block follows the caret's block.
      return this.findPrevious() != null;
   }

   public final boolean notifyChangeListeners() {
      // True when a conflicted block precedes the caret's block.
      return this.findNext() != null;
   }

   public final void updateEditable() {
      // Selects the following conflicted block found by findPrevious; when none exists, select is
      // passed null.
      this.select(this.findPrevious());
      this.showSelection();
   }

   public final void updateEnabledState() {
      this.select(this.findNext());
      this.showSelection();
   }

   // Walks from the caret's block to the next conflicted block.
   @Nullable
   private MergeBlock findPrevious() {
      // A caret row without a ChangeFlagNode yields null.
      ChangeFlagNode flag = (ChangeFlagNode)this.getRow(this.getCaretLine());
      if (flag == null) {
         return null;
      } else {
         MergeBlock block = (MergeBlock)flag.getValue();

         for (block = (MergeBlock)block.getNext(); block != null && !((DiffBlockType)block.getContent()).isConflicted(); block = (MergeBlock)block.getNext()) {
         }

         return block;
      }
   }

   // Walks from the caret's block back to the preceding conflicted block.
   @Nullable
   private MergeBlock findNext() {
      int caretNode = this.getCaretLine();
      ChangeFlagNode flag = (ChangeFlagNode)this.getRow(caretNode);
      if (flag == null) {
         return null;
      } else {
         MergeBlock block = (MergeBlock)flag.getValue();
         MergeBlock node = (MergeBlock)block.getPrevious();
         // Applies when the caret is on the first row of its block (the row above belongs to
         // another block) and the preceding block is in the node index. In that case the preceding
         // block is skipped before the search starts.
         if (caretNode > 0 && this.getNodeIndex().contains(node) && ((ChangeFlagNode)this.getRow(caretNode - 1)).getValue() != block) {
            node = (MergeBlock)node.getPrevious();
         }

         while (node != null && !((DiffBlockType)node.getContent()).isConflicted()) {
            node = (MergeBlock)node.getPrevious();
         }

         return node;
      }
   }
}
