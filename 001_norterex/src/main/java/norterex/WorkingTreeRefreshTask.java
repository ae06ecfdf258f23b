/*
 * Queued job that feeds a data loader's result into the log panel's graph. It opens a refresh
 * session on the graph presenter with the panel's scanning message and the loader's data, and lets
 * the graph controller finish loading within that session.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class WorkingTreeRefreshTask implements StoppableTask {
   final DataLoader loader;
   final WorkingTreeRefresher refresher;

   WorkingTreeRefreshTask(WorkingTreeRefresher refresher, DataLoader loader) {
      this.refresher = refresher;
      this.loader = loader;
   }

   @Override
   public String getName() {
      return "Refresh-WT";
   }

   @Override
   public void run2(@NotNull Flag monitor) {
      if (monitor == null) {
         reportNullArgument(0);
      }

      // The session gets ProgressSink.NONE, so the monitor passed in is not used.
      try (ScopedSession session = this.refresher.logPanel.graphController.getGraphPresenter().queueRefresh(2, LogPanel.scanningMessage, this.loader.getData(), ProgressSink.NONE)) {
         // The try-with-resources closes the session even when finishLoading throws.
         this.refresher.logPanel.graphController.finishLoading(this.loader, session);
      }

   }

   private static void reportNullArgument(int additionalParametersCount1) {
      String $$message;
      
	   switch (additionalParametersCount1) {
      default:
         $$message = "0";
      }

      String $$msg = String.format("Argument %s for @NotNull parameter must not be null", $$message);
      throw new IllegalArgumentException($$msg);
   }
}
