package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bar beside a filter field: it applies the field's pattern to the filtered list and shows how
 * many items the list holds while a pattern is set.
 */
abstract class FilterBarBase
{
   private final PatternSearchBase searchField;
   private final Label label;

   protected FilterBarBase(@NotNull final PatternSearchBase searchField, @NotNull final Composite parent)
   {
      this.searchField = searchField;
      this.label = new Label(parent, SWT.NONE);
   }

   /**
    * The number of items in the filtered list.
    */
   protected abstract int getFilterIndex();

   protected abstract void setFilterText(@Nullable final String text);

   @NotNull
   public Control getControl()
   {
      return this.label;
   }

   /**
    * Applies the current pattern when apply is set; the count is shown again in either case.
    */
   public void update(final boolean apply)
   {
      final String pattern = this.searchField.getPattern();
      if (apply)
      {
         // Applied before the disposal check, so the list is filtered even when the label is
         // already gone.
         this.setFilterText(pattern);
      }

      if (this.label.isDisposed())
      {
         return;
      }

      // Without a pattern the label is empty; the count shows only while filtering.
      this.label.setText(pattern != null ? String.valueOf(this.getFilterIndex()) : "");
      // The label's width changes with the count, so the parent has to lay out again.
      this.label.getParent().layout();
   }
}
