/*
 * Marks a commit good or bad in a running bisect and reports the outcome. The marking runs as a
 * step through SubmodulesUpdater, with BisectResolver placing the resolved commit in a holder. If
 * a commit is resolved, a result dialog is built on the UI thread; otherwise a move of HEAD is
 * reported as a change. The id stored in bisectedCommit feeds createQuery, which yields a query
 * only after a run that resolved a commit or moved HEAD.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BisectMarkTask extends SingleRepositoryOperation implements HostingQueryFactory {
   final boolean good;
   final Sha1Digest commit;
   final ActionContext3 context;
   final RepositoryInfo repoState;
   private Sha1Digest bisectedCommit;

   BisectMarkTask(RepoPaths path, boolean good, Sha1Digest commit, ActionContext3 context, RepositoryInfo repoState) {
      super(path);
      this.good = good;
      this.commit = commit;
      this.context = context;
      this.repoState = repoState;
   }

   @Nullable
   @Override
   protected EdtTask runOnRepository(@NotNull TaskContext side, @NotNull RepositoryClient repository, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancelFlag) throws GitException {
      LOG.info("Bisect " + side + " " + (this.good ? "good" : "bad"));
      // HEAD is read before marking so that a checkout made by the bisect step can be detected
      // afterward.
      Sha1Digest headId = repository.openRepository().getHeadCommit();
      ObjectHolder holder = new ObjectHolder();
      BisectResolver renamer = new BisectResolver(this, repository, holder);
      SubmodulesUpdater.runUpdate(renamer, OnOffAlways.on, repository, null, null, output, changeListener, progress, cancelFlag);
      final Commit2 found = (Commit2)holder.getValue();
      if (found != null) {
         this.bisectedCommit = found.getId();
         final ActionContext3 actionContext = this.context;
         final RepositoryInfo repo = this.repoState;
         return new EdtTask() {
            @Override
            public void runInEdt(ShellScope shellScope) {
               String shortId = ObjectIds.toShortString(found.getId());
               // The details text truncates the short message to 80 characters with a trailing
               // ellipsis; the short id is also passed on for the dialog's Copy ID button.
               BisectResultDialog dialog = new BisectResultDialog(
                  BisectMarkTask.this,
                  MessageDialog.infoType,
                  "sgBisectResult",
                  "Bisect Finished",
                  "Bisect has determined the first bad commit.",
                  "ID: " + shortId + "\nAuthor: " + found.getAuthorName() + "\nMessage: " + StringUtils.truncateWithSuffix(found.getShortMessage(), 80, "..."),
                  "Leave Bisect",
                  "Continue Bisect",
                  true,
                  shellScope,
                  shortId
               );
               dialog.setAffirmAction(new BisectFinishedAction(BisectMarkTask.this, actionContext, repo, found));
            }
         };
      } else {
         Sha1Digest headId2 = repository.openRepository().getHeadCommit();
         // Objects.equals tolerates a null HEAD on either side.
         if (!Objects.equals(headId, headId2)) {
            changeListener.notifyChanged(side, ChangeType.INFINITY, false);
            this.bisectedCommit = headId2;
         }

         return null;
      }
   }

   @Nullable
   @Override
   public HostingQuery createQuery(@NotNull RefNameSet refNameSet) {
      return this.bisectedCommit != null ? new CommitQuery(this.bisectedCommit, refNameSet) : null;
   }
}
