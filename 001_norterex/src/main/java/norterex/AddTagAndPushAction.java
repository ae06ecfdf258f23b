package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Add Tag & Push" of the add-tag dialog; the warning about pushing, if any, is its tooltip.
 */
final class AddTagAndPushAction extends Action {
   private final AddTagDialog dialog;

   AddTagAndPushAction(@NotNull AddTagDialog dialog, @Nullable String pushWarning) {
      this.dialog = dialog;
      setToolTipText(pushWarning);
   }

   @Override
   protected void execute() {
      // true makes the dialog push the tag after creating it.
      dialog.confirmTagCreation(true);
   }
}
