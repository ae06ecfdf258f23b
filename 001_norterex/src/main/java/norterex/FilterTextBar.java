/*
 * Filter bar that reads its filter index from the controller's file list model and writes filter
 * text to it. setTreeModel must have run on the controller before either method is called.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class FilterTextBar extends FilterBarBase
{
   final TreeController controller;

   FilterTextBar(final TreeController controller, final PatternSearchBase searchField, final Composite parent)
   {
      super(searchField, parent);

      this.controller = controller;
   }

   @Override
   protected int getFilterIndex()
   {
      return this.controller.treeModel.getCount();
   }

   @Override
   protected void setFilterText(@Nullable final String text)
   {
      this.controller.treeModel.setFilterText(text);
   }
}
