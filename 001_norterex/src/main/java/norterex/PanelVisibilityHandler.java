/*
 * ResizablePanel variant that takes its enabled state from a supplier and sizes the dialog shell
 * through the placement helper and ShellPanelManager. Expanding shows the control at its natural
 * size and asks the helper for the placed shell size. Collapsing re-docks the shell if the control
 * is still visible, pins the control at zero, and fixes the shell's minimum size before the
 * animation.
 */
package norterex;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

class PanelVisibilityHandler extends ResizablePanel {
   final BooleanSupplier enabled;
   final BaseDialog shellProvider;
   final WindowPlacement dockHelper;
   final ShellPanelManager owner;

   PanelVisibilityHandler(ShellPanelManager owner, BooleanSupplier enabled, BaseDialog shellProvider, WindowPlacement dockHelper) {
      this.owner = owner;
      this.enabled = enabled;
      this.shellProvider = shellProvider;
      this.dockHelper = dockHelper;
   }

   @Override
   protected boolean isEnabled() {
      return this.enabled.getAsBoolean();
   }

   @Override
   public void resizeForVisibility(boolean expand) {
      Point targetSize;
      Shell shell = this.shellProvider.getShell();
      if(expand) {
         this.setSizeHint(false);
         this.control.setVisible(true);
         Point siz1 = Sizes.preferredSize(shell);
         targetSize = this.dockHelper.getPlacedSize(shell, siz1);
      } else {
         // Docking happens only while the control is still visible; a collapse that repeats after
         // onResizeEnd has hidden it skips the dock.
         if(this.control.isVisible()) {
            this.owner.dock(shell);
         }

         this.setSizeHint(true);
         targetSize = Sizes.preferredSize(shell);
         // The minimum size is lowered before the animation so the shell is allowed to shrink to
         // the target.
         shell.setMinimumSize(targetSize);
      }

      this.animateResize(shell, targetSize);
   }
}
