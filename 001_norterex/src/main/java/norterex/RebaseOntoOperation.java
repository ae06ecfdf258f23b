/*
 * Rebase command with two factories. create rebases from HEAD onto a ref and may update the stored
 * finish ref. createOntoCommit rebases a given base and commit and first checks that the commit
 * stays reachable. executeRebase runs four steps. It notifies the optional listener, may store a
 * finish ref in the repository config, may run the reachability check, and then picks one of three
 * rebase paths by whether base or onto is HEAD. Each path ends in RebaseHelper.rebaseBranch, and
 * review notes are synced afterwards.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseOntoOperation extends AbstractRebaseAction {
   private final NamedRef2 onto;
   private final boolean hasCommit;
   private final boolean updateHead;
   private final NamedRef2 base;
   private final Sha1Digest commit;
   private final ShellScope confirmer;
   private final EnvironmentAction listener;

   @NotNull
   public static CommandHandler create(@NotNull NamedRef2 onto, boolean updateHead, @NotNull RepoPaths workingTree, @NotNull OperationHost operationHost, @NotNull ExecutorProvider workingTreeConnection, @NotNull ShellScope confirmer, @Nullable EnvironmentAction listener) {
      // commit is null and hasCommit false, so the reachability check is skipped; base is HEAD, so
      // executeRebase always takes rebaseToHead.
      return new RebaseOntoOperation(workingTree, onto, updateHead, CommitRef3.HEAD, null, false, operationHost, workingTreeConnection, confirmer, listener);
   }

   @NotNull
   public static CommandHandler createOntoCommit(@NotNull NamedRef2 onto, @NotNull RepoPaths workingTree, @NotNull CommitRef3 base, @NotNull Sha1Digest commit, @NotNull OperationHost operationHost, @NotNull ExecutorProvider workingTreeConnection, @NotNull ShellScope confirmer, @Nullable EnvironmentAction listener) {
      // updateHead is false, so no finish ref is written; hasCommit is true, so the reachability
      // check runs for the given commit.
      return new RebaseOntoOperation(workingTree, onto, false, base, commit, true, operationHost, workingTreeConnection, confirmer, listener);
   }

   private RebaseOntoOperation(@NotNull RepoPaths workingTree, @NotNull NamedRef2 onto, boolean updateHead, @NotNull NamedRef2 base, @Nullable Sha1Digest commit, boolean hasCommit, OperationHost operationHost, ExecutorProvider workingTreeConnection, @NotNull ShellScope confirmer, @Nullable EnvironmentAction listener) {
      super(workingTree, operationHost, workingTreeConnection);
      this.updateHead = updateHead;
      this.base = base;
      this.commit = commit;
      this.onto = onto;
      this.hasCommit = hasCommit;
      this.confirmer = confirmer;
      this.listener = listener;
   }

   @Override
   protected boolean executeRebase(TaskContext task, RepositoryClient client, CommandOutputSink out, ProgressSink progress) throws GitException {
      LOG.debug("Rebase " + task + " (" + this.base + "," + this.commit + ") to " + this.onto);
      if (this.listener != null) {
         this.listener.apply("rebase", client);
      }

      // Only an onto that is a CommitRef3 is stored as the finish ref; other NamedRef2 kinds leave
      // the config as it is here.
      if (this.updateHead && this.onto instanceof CommitRef3) {
         GitConfig config = GitConfig.forRepository(client.openRepository());
         config.setFinishRef((CommitRef3)this.onto);
         config.save();
      }

      OutputListener outputMonitor = out.getMonitor();
      // Both conditions are needed, because checkNotUnreachable requires a non-null commit.
      if (this.hasCommit && this.commit != null) {
         this.checkNotUnreachable(client, Flag.NONE);
      }

      // The order decides ties: when base and onto are both HEAD, base wins and rebaseToHead runs.
      if (this.base.equals(CommitRef3.HEAD)) {
         this.rebaseToHead(client, outputMonitor, progress);
      } else if (this.onto.equals(CommitRef3.HEAD)) {
         this.rebaseToParent(client, outputMonitor, progress);
      } else {
         RebaseHelper.rebaseBranch(this.base, this.commit, this.onto, true, outputMonitor, client, progress, Flag.NONE);
      }

      (new ReviewNotesService(client)).syncReviews();
      return true;
   }

   // asks for confirmation if the commit would no longer be reachable from any other branch
   private void checkNotUnreachable(@NotNull RepositoryClient client, @NotNull Flag discardFlag) throws GitException {
      Repository6 repo = client.openRepository();
      RenamePathWalker walker = RenamePathWalker.forTree(repo);
      List refs = (new RefList(repo)).listBranches();
      Set tags = new HashSet();
      Iterator iterator = refs.iterator();

      while(iterator.hasNext()) {
         HeadInfo ref = (HeadInfo)iterator.next();
         CommitRef3 name = ref.getRef();
         // The base branch itself is left out, so only the other branch heads count as sources
         // that keep the commit reachable.
         if (!name.equals(this.base)) {
            walker.addSourcePath(ref.getHead());
         }

         if (name.isTag()) {
            tags.add(name);
         }
      }

      // requireNotNull enforces that this check is only run with a commit.
      walker.addTargetPath(Assertions.requireNotNull(this.commit));
      // When no source head reaches the commit, the user is asked. Declining throws Cancellation
      // before RebaseHelper runs.
      if (!walker.isRenameFound(discardFlag)) {
         if (!BlockingLoader.succeeds(() -> {
            return new OptionDialog("sgRebaseConfirmUnreachable", RebaseStrings.getRebaseTitle(), "The Commit " + ObjectIds.toShortString(this.commit) + " would become unreachable by refs.", "You only might be able to access this commit using the 'Recyclable Commits' option of the Branches view.", "Rebase", true, this.confirmer);
         })) {
            throw new Cancellation();
         }
      }
   }

   /**
    * Rebases the current branch, together with the operation's commit, onto onto.
    */
   private void rebaseToHead(RepositoryClient client, OutputListener outputListener, ProgressSink sink) throws GitException {
      Repository6 repo = client.openRepository();
      CommitRef3 name = repo.getCurrentBranch();
      // With updateHead set, this clears the finish ref that executeRebase may have stored before
      // this call.
      if (this.updateHead) {
         GitConfig config = GitConfig.forRepository(repo);
         config.setFinishRef((CommitRef3)null);
         config.save();
      }

      RebaseHelper.rebaseBranch(name, this.commit, this.onto, true, outputListener, client, sink, Flag.NONE);
   }

   /**
    * Reached when base is not HEAD but onto is. The rebase then targets the current branch, and
    * updateHead records that branch as the finish ref.
    */
   private void rebaseToParent(RepositoryClient client, OutputListener outputListener, ProgressSink sink) throws GitException {
      Repository6 repo = client.openRepository();
      CommitRef3 currentBranch = repo.getCurrentBranch();
      if (this.updateHead) {
         GitConfig config = GitConfig.forRepository(repo);
         config.setFinishRef(currentBranch);
         config.save();
      }

      // When there is no current branch, the required head digest is wrapped as the target
      // instead.
      NamedRef2 ontoCommit = currentBranch != null ? currentBranch : new DigestLabel(repo.getRequiredHead());
      RebaseHelper.rebaseBranch(this.base, this.commit, ontoCommit, true, outputListener, client, sink, Flag.NONE);
   }
}
