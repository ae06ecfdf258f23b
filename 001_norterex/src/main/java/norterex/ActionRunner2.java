/*
 * A row action that takes the current commit of a blame row, when it is a BlameCommitKey, and
 * hands it to the host's change handler as a one-commit selection. runAction can also be called
 * directly; it wraps the host's executor with no progress reporting and no cancellation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ActionRunner2 extends FilterInputAction {
   public static void runAction(@NotNull Sha1Digest commitId, @NotNull TaskContext taskContext, @NotNull BlameHost context, @NotNull EdtExecutor executor) {
      context.getChangeHandler().handle(taskContext, CommitSelection4.forCommit(commitId), new ExecutorTaskSubmitter(context.getExecutor(), ProgressSink.NONE, Flag.NONE, executor), executor);
   }

   private final RepoPaths repository;
   private final BlameHost context;
   private final EdtExecutor taskSink;

   public ActionRunner2(@NotNull FilterInput row, @NotNull RepoPaths repository, @NotNull BlameHost context, @NotNull EdtExecutor taskSink) {
      super(row);
      this.repository = repository;
      this.context = context;
      this.taskSink = taskSink;
      this.initialize();
   }

   @Override
   protected boolean accepts(@NotNull FilterInput row) {
      // Rows the base filter rejects are refused first, then a missing or uncommitted commit is
      // refused, which keeps the non-null requirement in execute true.
      if (!super.accepts(row)) {
         return false;
      } else {
         BlameCommitKey entry = (BlameCommitKey)row.getCurrentCommit();
         return entry != null && !entry.isUncommitted();
      }
   }

   @Override
   protected void execute(@NotNull Object row) {
      BlameCommitKey entry = Assertions.requireNotNull((BlameCommitKey)((FilterInput)row).getCurrentCommit());
      runAction(entry.getCommitId(), new ChangedEvent(this.repository, entry.getAuthorPerson()), this.context, this.taskSink);
   }
}
