/*
 * Holds the state captured when Finish Feature starts and waits for a remote. When accept delivers
 * the remote, it builds an IntegrateOperation for that remote and queues a FinishPrepareOperation
 * on the refresher. The FinishEdtAction and FinishDialogHandler chain later reads these fields
 * back through their parent references.
 */
package norterex;

import java.util.function.Consumer;

class FinishConsumer implements Consumer {
   final RepositoryInfo repository;
   final RefSnapshot snapshot;
   final CommitRelation relation;
   final ActionContext context;
   final RepositoryRefresher refresher;
   final CommitRef3 featureBranch;
   final CommitRef3 trackedBranch;
   /**
    * Copied from the settings once, when the action starts, so later setting changes do not affect
    * this run.
    */
   final boolean deleteBranch;
   final FinishFeature owner;

   FinishConsumer(FinishFeature feature, RepositoryInfo repository, RefSnapshot snapshot, CommitRelation relation, ActionContext context, RepositoryRefresher refresher, CommitRef3 featureBranch, CommitRef3 trackedBranch, boolean delete) {
      this.owner = feature;
      this.repository = repository;
      this.snapshot = snapshot;
      this.relation = relation;
      this.context = context;
      this.refresher = refresher;
      this.featureBranch = featureBranch;
      this.trackedBranch = trackedBranch;
      this.deleteBranch = delete;
   }

   public void startFinish(Remote remote) {
      // The operation is only built here. It is handed to the prepare step together with the
      // remote and is not run.
      IntegrateOperation operation = new IntegrateOperation(this.repository, this.snapshot, this.relation, this.context, remote, this.owner.options.getOptionStore(), this.owner.getErrorHandler());
      this.refresher.submit(new FinishPrepareOperation(this, this.repository, remote, operation));
   }

   @Override
   public void accept(Object value) {
      // Consumer is raw, so a value that is not a Remote fails here with ClassCastException.
      this.startFinish((Remote)value);
   }
}
