/*
 * Base for a shell section that is shown or hidden with an animated resize of its shell.
 * resizeForVisibility measures the shell's preferred size with the control at natural size and
 * again with a zero size hint, builds the target from the difference, then calls animateResize.
 * The ShellResizer callbacks onResizeStep and onResizeEnd apply each step to the control's size
 * hint and settle visibility and minimum size at the end. setControl must be called before any
 * resize, because control is used without a check.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public abstract class ResizablePanel extends ShellResizer {
   protected Control control;
   /**
    * The extra shell height the expanded control adds; it is set on expand and reset to 0 on
    * collapse.
    */
   protected int heightOffset;

   protected abstract boolean isEnabled();

   public void resizeForVisibility(boolean expand) {
      Point targetSize;
      Shell shell = this.control.getShell();
      Point size = shell.getSize();
      if(expand) {
         this.setSizeHint(false);
         this.control.setVisible(true);
         Point initialSize = Sizes.preferredSize(shell, true);
         this.setSizeHint(true);
         Point minSize = Sizes.preferredSize(shell, true);
         // For example, shell 400x300, natural 420x380 and minimum 420x200 give width 420,
         // heightOffset 180 and target 420x480.
         int w = Math.max(size.x, Math.max(initialSize.x, minSize.x));
         this.heightOffset = initialSize.y - minSize.y;
         int h = size.y + this.heightOffset;
         targetSize = new Point(w, h);
      } else {
         Point initialSize = Sizes.preferredSize(shell, true);
         this.setSizeHint(true);
         Point minSize = Sizes.preferredSize(shell, true);
         Point controlSize = Sizes.preferredSize(this.control);
         // The control is pinned at its current preferred size after the zero-hint measurement, so
         // the animation steps shrink it from there.
         Sizes.setSizeHint(this.control, controlSize);
         // Removes what the control adds, never going below the minimum. For example, shell
         // 420x480, natural 420x380 and minimum 420x200 give 420x300.
         int width = Math.max(minSize.x, size.x - (initialSize.x - minSize.x));
         int height = Math.max(minSize.y, size.y - (initialSize.y - minSize.y));
         targetSize = new Point(width, height);
         shell.setMinimumSize(minSize);
         this.heightOffset = 0;
      }

      this.animateResize(shell, targetSize);
   }

   protected ResizablePanel() {
   }

   @Override
   protected void onResizeStep(int width, int height) {
      Sizes.setSizeHint(this.control, new Point(width, height));
   }

   @Override
   protected void onResizeEnd() {
      // isEnabled is checked again when the animation ends, so the state at that moment decides
      // whether the control stays visible.
      if(this.isEnabled()) {
         if(Platform2.isMacOs()) {
            this.control.redraw();
         }

         this.setSizeHint(false);
         Shell shell = this.control.getShell();
         // The minimum size is recomputed with the control at its natural size, so the shell
         // cannot be shrunk below it.
         shell.setMinimumSize(Sizes.preferredSize(shell, true));
      } else {
         this.control.setVisible(false);
      }

      // Lays out the parent only for this control.
      this.control.getParent().layout(new Control[]{this.control});
   }

   public void setControl(@NotNull Control control) {
      if(control == null) {
         $$$reportNull$$$0(0);
      }

      this.control = control;
      // A disabled panel starts hidden with a zero hint, so a later expand grows from nothing.
      if(!this.isEnabled()) {
         this.setSizeHint(true);
         control.setVisible(false);
      }

   }

   protected final void setSizeHint(boolean min) {
      // true pins the control at 0x0; false passes null instead of a size.
      Sizes.setSizeHint(this.control, min?new Point(0, 0):null);
   }

   private static void $$$reportNull$$$0(int index) {
      String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
      throw new IllegalArgumentException(message);
   }
}
