package norterex;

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
      // The bar is built after this field, so early updates find none yet.
      if (this.controller.filterBar != null)
      {
         this.controller.filterBar.update(execute);
      }
   }

   @Override
   public boolean isDisposed()
   {
      return this.controller.isDisposed();
   }
}
