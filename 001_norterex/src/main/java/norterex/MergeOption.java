package norterex;

/**
 * Button of the merge dialog for one way of merging; pressing it computes the merge with the
 * chosen options.
 */
class MergeOption extends Action {
   final MergeDialog dialog;
   final boolean createCommit;
   final boolean squash;

   MergeOption(MergeDialog dialog, String title, boolean createCommit, boolean squash) {
      super(title);
      this.dialog = dialog;
      this.createCommit = createCommit;
      this.squash = squash;
   }

   /**
    * Whether this way of merging is possible at all, whatever the enabled state set on the button.
    */
   protected boolean isEnabledWithoutName() {
      return true;
   }

   @Override
   protected boolean isEnabled() {
      // Enabled only when the button's own state and the subclass check both allow it.
      return super.isEnabled() && this.isEnabledWithoutName();
   }

   @Override
   protected void execute() {
      // The two flags reach the dialog unchanged, and the dialog recomputes the merge with them.
      this.dialog.refresh(this.createCommit, this.squash);
   }
}
