/*
 * Panel resizer whose enabled state follows the owning ToggledPanel's expanded state, and which
 * passes the panel's height offset to the placement helper before each animated resize.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class ExpandablePanel extends ResizablePanel {
   /**
    * This may be null; animateResize then skips the title-bar height update.
    */
   final WindowPlacement dockHelper;
   final ToggledPanel owner;

   ExpandablePanel(ToggledPanel owner, WindowPlacement dockHelper) {
      this.owner = owner;
      this.dockHelper = dockHelper;
   }

   @Override
   protected boolean isEnabled() {
      return this.owner.isExpanded();
   }

   @Override
   public void animateResize(@NotNull Shell shell, @NotNull Point targetSize) {
      if(shell == null) {
         $$$reportNull$$$0(0);
      }

      if(targetSize == null) {
         $$$reportNull$$$0(1);
      }

      // owner.panel is this same instance, so this passes the heightOffset that
      // resizeForVisibility has just computed. That value is the expanded control's extra height,
      // and it is 0 after a collapse.
      if(this.dockHelper != null) {
         this.dockHelper.setTitleBarHeight(this.owner.panel.heightOffset);
      }

      super.animateResize(shell, targetSize);
   }

   private static void $$$reportNull$$$0(int index) {
      Object[] args = new Object[1];
      switch(index) {
         case 1:
            args[0] = "1";
            break;
         default:
            args[0] = "0";
            break;
      }

      String message = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(message);
   }
}
