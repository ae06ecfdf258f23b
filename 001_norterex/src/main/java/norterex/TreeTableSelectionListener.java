package norterex;

/**
 * Keeps the synchronizer busy while the tree reports an active selection or focus, so model
 * updates wait until both end.
 */
final class TreeTableSelectionListener implements NodeActionListener {
   final TreeTableSynchronizer synchronizer;

   TreeTableSelectionListener(TreeTableSynchronizer synchronizer) {
      this.synchronizer = synchronizer;
   }

   @Override
   public void expandAll() {
      // Starts a busy span; collapseAll ends it.
      this.synchronizer.setBusy(true);
   }

   @Override
   public void collapseAll() {
      this.synchronizer.setBusy(false);
   }

   @Override
   public void selectFirst() {
      // Starts a busy span; selectLast ends it. Both pairs set the same flag.
      this.synchronizer.setBusy(true);
   }

   @Override
   public void selectLast() {
      this.synchronizer.setBusy(false);
   }
}
