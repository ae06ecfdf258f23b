/*
 * Stops the same comparison from running twice at once. enqueue keeps only the pairs that are not
 * already in progress and submits them as one CompareFilesTask. That task's completion callback
 * removes exactly those pairs again.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CompareRequestQueue {
   /**
    * Shared by enqueue and the callbacks from worker tasks. It is always accessed while
    * synchronized on the set itself, and pairs match by Pair2 equality.
    */
   private final Set<Pair2<RevisionSide, RevisionSide>> inProgress;
   @NotNull
   private final TaskSubmitter taskRunner;

   public CompareRequestQueue(@NotNull TaskSubmitter taskRunner) {
      this.inProgress = new HashSet();
      this.taskRunner = taskRunner;
   }

   public void enqueue(@NotNull List<Pair2<RevisionSide, RevisionSide>> comparisons, DiffService textSupport, RepoPaths repoPaths, boolean ignoreWhitespace, RepositoryClientFactory environmentFactory, @NotNull DateFormatProvider dateFormats, @NotNull EdtExecutor executor) {
      final List pending = new ArrayList();

      // comparisons that are already running are skipped
      synchronized(this.inProgress) {
         Iterator iterator = comparisons.iterator();

         while(iterator.hasNext()) {
            Pair2 comparison = (Pair2)iterator.next();
            // add returns false for a pair that is already running, so a request made of only
            // duplicates submits nothing.
            if (this.inProgress.add(comparison)) {
               pending.add(comparison);
            }
         }
      }

      if (!pending.isEmpty()) {
         // The callback removes only this batch's pairs, so a pair queued later by another request
         // stays in the set.
         this.taskRunner.submit(new CompareFilesTask(pending, textSupport, repoPaths, ignoreWhitespace, environmentFactory, dateFormats, executor, () -> {
            synchronized(this.inProgress) {
               this.inProgress.removeAll(pending);
            }
         }));
      }
   }
}
