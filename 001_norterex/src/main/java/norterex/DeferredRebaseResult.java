package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DeferredRebaseResult {
   private final WorkingTreeCommitInserter todoPreparer;
   private final @NotNull LogUpdater updater;
   private final LogUpdateInput logSnapshot;
   private final boolean eager;
   private final long[] timings;
   private Pair cachedResult;

   public DeferredRebaseResult(@Nullable WorkingTreeCommitInserter todoPreparer, @NotNull LogUpdater updater, @Nullable LogUpdateInput logSnapshot, boolean eager, long[] timings) {
      this.todoPreparer = todoPreparer;
      this.updater = updater;
      this.logSnapshot = logSnapshot;
      this.eager = eager;
      this.timings = timings;
   }

   public Pair load(Flag cancelled) throws Cancellation {
      if (this.cachedResult != null) {
         return this.cachedResult;
      } else if (!this.eager && this.todoPreparer != null) {
         long start = Clock.currentMillis();
         LogUpdateResult result;
         try {
            result = this.updater.updateForNewLog(this.logSnapshot, cancelled);
         } catch (CancelledException4 e) {
            // On cancellation cachedResult stays null, so a later load runs the update again.
            throw new Cancellation(e);
         }

         WorkingTreePrepender prepender = (nodes, context) -> {
            LogUpdateDetails details = result.getDetails();
            return this.todoPreparer.prependWorkingTree(nodes, details);
         };
         long end = Clock.currentMillis();
         // timings needs at least one slot, and only this path writes to it.
         this.timings[0] = end - start;
         this.cachedResult = new Pair(prepender, this.updater);
         return this.cachedResult;
      } else {
         this.cachedResult = new Pair(WorkingTreePrepender.EMPTY, LogUpdater.EMPTY);
         return this.cachedResult;
      }
   }
}
