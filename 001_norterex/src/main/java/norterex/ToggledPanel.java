/*
 * Check box that expands or collapses a panel: each toggle calls resizeForVisibility on an
 * ExpandablePanel with the new selection, and that panel reads isExpanded to find its own enabled
 * state. setControl must supply the panel content before any toggle, because the panel uses its
 * control without a check.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class ToggledPanel extends ToggleButtonBase {
   final ResizablePanel panel;

   public ToggledPanel(@NotNull String text, @NotNull Composite container, @NotNull BaseDialog shellProvider) {
      // super runs first, so the check box is created, and a null text or container already fails
      // there, before these checks run.
      super(text, container);
      if(text == null) {
         $$$reportNull$$$0(0);
      }

      if(container == null) {
         $$$reportNull$$$0(1);
      }

      if(shellProvider == null) {
         $$$reportNull$$$0(2);
      }

      // The dialog's placer goes to ExpandablePanel, which sets its title-bar height before each
      // resize.
      WindowPlacement placer = shellProvider.getPlacer();
      this.panel = new ExpandablePanel(this, placer);
   }

   @Override
   protected final void onToggled(boolean selected) {
      this.panel.resizeForVisibility(selected);
   }

   public void setControl(@NotNull Control control) {
      if(control == null) {
         $$$reportNull$$$0(3);
      }

      this.panel.setControl(control);
   }

   final boolean isExpanded() {
      return this.isSelected();
   }

   private static void $$$reportNull$$$0(int index) {
      Object[] args = new Object[1];
      switch(index) {
         case 1:
            args[0] = "1";
            break;
         case 2:
            args[0] = "2";
            break;
         default:
            args[0] = "0";
            break;
      }

      String message = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(message);
   }
}
