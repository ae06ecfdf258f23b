package norterex;

import org.jetbrains.annotations.NotNull;

class ClearSelectionAction extends Action {
   @NotNull
   private final SelectionModel4 filterHolder;

   public ClearSelectionAction(@NotNull SelectionModel4 filterHolder) {
      super();
      this.filterHolder = filterHolder;
   }

   @Override
   protected void execute() {
      // Null clears the whole selection.
      this.filterHolder.setSelected((BranchSelectionState) null);
   }
}
