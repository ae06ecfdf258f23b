/*
 * Schedules working-tree refresh jobs for the log panel on a SerialTaskQueue built over the
 * application executor. Each scheduled loader becomes one WorkingTreeRefreshTask, which reaches
 * back into this object for the panel; flush cancels the queue.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

class WorkingTreeRefresher implements DataLoaderScheduler {
   private final SerialTaskQueue queue;
   final AppContext appContext;
   /**
    * Read by WorkingTreeRefreshTask to reach the graph controller and its presenter.
    */
   final LogPanel logPanel;

   WorkingTreeRefresher(LogPanel panel, AppContext appContext) {
      this.logPanel = panel;
      this.appContext = appContext;
      this.queue = new SerialTaskQueue(this.appContext.getExecutor());
   }

   @Override
   public void schedule(@NotNull DataLoader loader) {
      if (loader == null) {
         reportNullArgument(0);
      }

      this.queue.submit(new WorkingTreeRefreshTask(this, loader));
   }

   @Override
   public void flush() {
      this.queue.cancel();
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
