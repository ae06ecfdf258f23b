/*
 * Colours the rows of a graph for a comparison view: rows with no line get a gray highlight, nodes
 * take the scheme's shadow colour, and merges get no colour.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ColorRowStyle extends ColorAnnotatorBase {
   private final CompareColorScheme colorScheme;
   @NotNull
   private final Display display;
   private GraphRow selectedRow;

   ColorRowStyle(@NotNull CompareColorScheme source, @NotNull Display display) {
      super(source);
      this.colorScheme = source;
      this.display = display;
   }

   @Override
   protected void resetColors() {
   }

   @Override
   protected Color getHighlightColor(GraphRow row) {
      if (row.getLine() == null) {
         return this.display.getSystemColor(SWT.COLOR_GRAY);
      } else {
         // Null here means a row that has a line gets no highlight colour from this class.
         return null;
      }
   }

   @Override
   protected Color getNodeColor(GraphRow row) {
      return this.colorScheme.getShadowColor();
   }

   @Override
   protected Color getMergeColor(@NotNull GraphRow row) {
      return null;
   }

   @Override
   protected boolean isHighlighted(GraphRow row, boolean isSelected) {
      // Only the row set through setSelectedRow counts as highlighted, matched by identity; the
      // isSelected argument is not consulted, and setting null clears it.
      return row == this.selectedRow;
   }

   protected void setSelectedRow(@Nullable GraphRow selectedRow) {
      this.selectedRow = selectedRow;
   }
}
