package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File filter field of the files view; a pattern change is applied to the controller's file list
 * through its filter bar.
 */
class FileFilterBox extends PatternSearchBase
{
   final TreeController controller;

   FileFilterBox(@NotNull final TreeController controller, @NotNull final SearchField searchField, @Nullable final PopupMenuExtender extender)
   {
      super(searchField, extender);
      this.controller = controller;
   }

   @Override
   public void update(final boolean execute)
   {
      // The files collected for the selected directories go to the file list, which applies the
      // pattern through the filter bar. The list and the bar are built after this field, so early
      // updates find none yet.
      if (this.controller.treeModel != null)
      {
         // Each of the two is checked on its own, since either may still be missing.
         this.controller.treeModel.updateSelection(this.controller.collectedFiles, Collections.emptySet(), execute, false);
      }
      if (this.controller.filterBar != null)
      {
         this.controller.filterBar.update(execute);
      }
   }

   @Override
   public boolean isDisposed()
   {
      // The field counts as disposed once its controller is.
      return this.controller.isDisposed();
   }
}
