/*
 * The marking step run by BisectMarkTask: it marks the task's commit good or bad and, when the
 * command returns an id, loads that commit into the shared holder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BisectResolver extends OperationStep {
   final RepositoryClient repository;
   final ObjectHolder resultHolder;
   final BisectMarkTask parent;

   BisectResolver(BisectMarkTask parent, RepositoryClient repository, ObjectHolder resultHolder) {
      this.parent = parent;
      this.repository = repository;
      this.resultHolder = resultHolder;
   }

   @Override
   public boolean run(@NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancelFlag) throws GitException {
      Sha1Digest resolvedId = this.repository.createBisectCommand().mark(this.parent.good, this.parent.commit, output.getMonitor());
      if (resolvedId != null) {
         Commit2 resolvedCommit = client.openRepository().getCommit(resolvedId);
         this.resultHolder.swapValue(resolvedCommit);
      }

      // Returns true whether or not a commit was resolved; a null id leaves the holder unchanged.
      return true;
   }
}
