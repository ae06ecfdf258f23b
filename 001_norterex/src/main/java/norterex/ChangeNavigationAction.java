/*
 * An action that moves a CompareModel to the previous or the next change. The direction is fixed
 * at creation by the factory method used, and each factory also sets the matching image and
 * tooltip text.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChangeNavigationAction extends Action {
   private final CompareModel viewer;
   private final boolean next;

   public static ChangeNavigationAction createPrevious(@NotNull CompareModel viewer) {
      return new ChangeNavigationAction(viewer, false, ComparePreviewImages.getPreviousDiffImage(), "Go to previous change.");
   }

   public static ChangeNavigationAction createNext(@NotNull CompareModel viewer) {
      return new ChangeNavigationAction(viewer, true, ComparePreviewImages.getNextDiffImage(), "Go to next change.");
   }

   private ChangeNavigationAction(@NotNull CompareModel viewer, boolean next, @Nullable Image image, @Nullable String text) {
      super();
      this.viewer = viewer;
      this.next = next;
      this.setImage(image);
      this.setText(text);
   }

   @Override
   public void execute() {
      // goToChange returns false when no change is left in that direction; the viewer is then made
      // active, shows a "No more change." popup toward that same direction, and beeps.
      if (!this.viewer.goToChange(this.next)) {
         this.viewer.setActive(true);
         this.viewer.showPopup(this.next, "No more change.");
         DisplayManager.beep();
      }

   }
}
