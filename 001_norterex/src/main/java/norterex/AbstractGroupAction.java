/*
 * Tracks which pane of a fixed group is selected: gaining focus in any pane's text widget selects
 * it, every pane's focus skin is then redrawn so only the selected one shows it, and subclasses
 * react in onSelectionChanged.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractGroupAction {
   private final LineTextEditor[] panes;
   private LineTextEditor selected;

   protected abstract void onSelectionChanged();

   protected AbstractGroupAction(@NotNull LineTextEditor... panes) {
      // The first pane starts selected, and the constructor applies the skin without calling
      // onSelectionChanged.
      this.selected = Assertions.requireNotNull(panes[0]);
      this.panes = panes;

      for (LineTextEditor pane : panes) {
         pane.getTextWidget().addListener(SWT.FocusIn, event -> setSelected(pane));
      }

      updatePanes();
   }

   @NotNull
   public LineTextEditor getSelected() {
      LineTextEditor selected = this.selected;
      return selected;
   }

   public void setSelected(@NotNull LineTextEditor selected) {
      if (selected == this.selected) {
         return;
      }

      this.selected = selected;
      updatePanes();
      onSelectionChanged();
   }

   private void updatePanes() {
      for (LineTextEditor pane : this.panes) {
         ThemeUtils.setFocusSkin(pane == this.selected, pane.getTextWidget());
      }
   }
}
