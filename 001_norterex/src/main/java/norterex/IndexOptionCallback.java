package norterex;

/**
 * Shows the changes of the entry in the states that the user picked in the dialog.
 */
final class IndexOptionCallback extends OptionHandler2 {
   final ShowChangesAction4 owner;
   final DetailedEntry entry;
   final ShowLocalChangesDialog dialog;

   IndexOptionCallback(ShowChangesAction4 owner, DetailedEntry entry, ShowLocalChangesDialog dialog) {
      this.owner = owner;
      this.entry = entry;
      this.dialog = dialog;
   }

   @Override
   protected void resetCache() {
      // The picked states are read when the dialog is confirmed, not when this callback was made.
      this.owner.showChange(this.entry, this.dialog.getSelection(), true);
   }
}
