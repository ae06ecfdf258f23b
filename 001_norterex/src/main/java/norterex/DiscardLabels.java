package norterex;

/**
 * User-visible strings for discarding local changes; the menu label gets an ellipsis because a
 * confirmation follows.
 */
public final class DiscardLabels {
   public static String getDiscardLabel() {
      return "Discard";
   }

   /**
    * The plain label plus an ellipsis, for the menu entry.
    */
   public static String getLocalizedDiscard() {
      return UiStrings.ellipsize(getDiscardLabel());
   }

   public static String getDiscardDescription() {
      return "Discard the local changes of the selected files and revert them to their last committed state.";
   }
}
