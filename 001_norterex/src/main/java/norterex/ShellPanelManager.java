/*
 * Ties one dialog shell to a collapsible panel and its placement. The constructor wraps the
 * container in a PanelVisibilityHandler, sizes it once for the supplier's current value, and
 * records event type 10 on the shell in the moved flag. attachShell and detachShell route to this
 * manager when one is given and otherwise only position the shell through the positioner; refresh
 * applies the supplier's value again. The moved flag chooses between the helper's two docking
 * calls, and only undocking with the panel disabled resets it.
 */
package norterex;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShellPanelManager {
   @NotNull
   private final ResizablePanel panel;
   @NotNull
   private final BooleanSupplier visibilitySupplier;
   @NotNull
   private final WindowPlacement dockHelper;
   @NotNull
   private final BaseDialog shellProvider;
   /**
    * This is set by the shell's type-10 listener and by undock while enabled, and cleared by
    * undock while disabled.
    */
   private boolean moved;

   public static void attachShell(@NotNull Shell shell, @NotNull WindowPlacement positioner, @Nullable ShellPanelManager visibilityManager) {
      if(shell == null) {
         $$$reportNull$$$0(0);
      }

      if(positioner == null) {
         $$$reportNull$$$0(1);
      }

      // With no manager, the shell only gets the positioner's centered placement.
      if(visibilityManager == null) {
         positioner.positionCentered(shell);
      } else {
         visibilityManager.updateDock(shell);
      }

   }

   public static void detachShell(@NotNull Shell shell, @NotNull WindowPlacement positioner, @Nullable ShellPanelManager visibilityManager) {
      if(shell == null) {
         $$$reportNull$$$0(2);
      }

      if(positioner == null) {
         $$$reportNull$$$0(3);
      }

      if(visibilityManager == null) {
         positioner.centerOn(shell);
      } else {
         visibilityManager.undock(shell);
      }

   }

   public ShellPanelManager(@NotNull BooleanSupplier visibilitySupplier, @NotNull Control container, @NotNull WindowPlacement dockHelper, @NotNull BaseDialog shellProvider) {
      if(visibilitySupplier == null) {
         $$$reportNull$$$0(4);
      }

      if(container == null) {
         $$$reportNull$$$0(5);
      }

      if(dockHelper == null) {
         $$$reportNull$$$0(6);
      }

      if(shellProvider == null) {
         $$$reportNull$$$0(7);
      }

      this.visibilitySupplier = visibilitySupplier;
      this.dockHelper = dockHelper;
      this.shellProvider = shellProvider;
      ResizablePanel panel = new PanelVisibilityHandler(this, visibilitySupplier, shellProvider, dockHelper);
      this.panel = panel;
      panel.setControl(container);
      // This runs before the listener below is registered, so no type-10 event raised during the
      // first sizing can set moved.
      panel.resizeForVisibility(this.isEnabled());
      shellProvider.getShell().addListener(10, (event) -> {
         this.moved = true;
      });
   }

   public final void refresh() {
      // This resizes even when the value has not changed; there is no comparison with the previous
      // state.
      this.panel.resizeForVisibility(this.isEnabled());
   }

   private boolean isEnabled() {
      return this.visibilitySupplier.getAsBoolean();
   }

   private void updateDock(Shell shell) {
      // The shell must be the one this manager was built for.
      Assertions.assertTrue(shell == this.shellProvider.getShell());
      // Docking is skipped while the panel's resize is in progress and while the panel is
      // disabled.
      if (this.isEnabled() && !this.panel.isResizing()) {
         this.dock(shell);
      }
   }

   final void dock(Shell shell) {
      // After a move, positionShell is called with null; otherwise positionBySize is used.
      if(this.moved) {
         this.dockHelper.positionShell(shell, null);
      } else {
         this.dockHelper.positionBySize(shell);
      }

   }

   private void undock(Shell shell) {
      Assertions.assertTrue(shell == this.shellProvider.getShell());
      if(this.isEnabled()) {
         this.dockHelper.positionRelativeTo(shell, (Control)null);
         this.moved = true;
      } else {
         // With the panel disabled, the shell is centered in its parent's absolute bounds; the
         // cast requires that the parent is a Shell.
         WidgetUtils.centerShellIn(shell, WidgetUtils.getAbsoluteBounds((Shell)shell.getParent()));
         this.moved = false;
      }

   }

   private static void $$$reportNull$$$0(int index) {
      Object[] args = new Object[1];
      switch(index) {
         case 1:
         case 3:
         case 5:
            args[0] = "1";
            break;
         case 6:
            args[0] = "2";
            break;
         case 7:
            args[0] = "3";
            break;
         default:
            args[0] = "0";
            break;
      }

      String message = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(message);
   }
}
