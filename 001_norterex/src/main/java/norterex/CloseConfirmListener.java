package norterex;

/**
 * Save choice saves the changes and hands the close to the save; discard closes at once.
 */
class CloseConfirmListener extends AbstractOptionListener {
   final IndexEditorPresenter owner;
   final Runnable task;

   CloseConfirmListener(IndexEditorPresenter owner, Runnable task) {
      this.owner = owner;
      this.task = task;
   }

   /**
    * The task goes to saveChanges and is not run here, so the close follows the save.
    */
   @Override
   protected void resetCache() {
      this.owner.saveChanges(this.task);
   }

   @Override
   protected void onCancel() {
      this.task.run();
   }
}
