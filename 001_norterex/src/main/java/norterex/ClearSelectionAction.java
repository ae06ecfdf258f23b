/*
 * Clears the branch selection by storing null, the same state that ApplySelectionAction treats as
 * having no prior selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ClearSelectionAction extends Action {
   @NotNull
   private final BranchSelectionModel filterHolder;

   public ClearSelectionAction(@NotNull BranchSelectionModel filterHolder) {
      super();
      this.filterHolder = filterHolder;
   }

   @Override
   protected void execute() {
      this.filterHolder.setSelected((BranchSelectionState) null);
   }
}
