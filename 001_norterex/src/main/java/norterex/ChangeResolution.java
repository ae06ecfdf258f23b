/*
 * Applies a merge change between two editor panes when a block button is clicked, delegating the
 * work to DiffChangeApplier. Conflicted blocks get no post-change behavior. Every other block uses
 * whatever behavior the provider currently supplies.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ChangeResolution extends DiffChangeApplier implements ButtonClickListener {
   private final PostChangeBehaviorProvider behaviorProvider;

   public ChangeResolution(
      @NotNull MergeEditorPane pane, @NotNull MergeEditorPane target, @NotNull AbstractGroupAction action, @NotNull PostChangeBehaviorProvider behaviorProvider
   ) {
      super(pane, target, action, true);
      this.behaviorProvider = behaviorProvider;
   }

   public void applyChange(MergeBlock leftBlock, MergeBlock rightBlock, boolean mode) {
      super.applyChange((NodeListEntry)leftBlock, (NodeListEntry)rightBlock, mode);
   }

   protected PostChangeBehavior getBehavior(MergeBlock style) {
      return style.getContent() == DiffBlockType.CONFLICTED ? PostChangeBehavior.NONE : this.behaviorProvider.getPostChangeBehavior();
   }

   @Override
   protected PostChangeBehavior getPostChangeBehavior(NodeListEntry block) {
      return this.getBehavior((MergeBlock)block);
   }

   @Override
   public void buttonClicked(Object source, Object param, boolean value) {
      this.applyChange((MergeBlock)source, (MergeBlock)param, value);
   }
}
