/*
 * Splits the subtree history into a temporary local branch and pushes it to the remote counterpart
 * of the subtree ref, using the prefix and rejoin choice read from the SubtreeSplitDialog. The
 * temporary branch is deleted in a finally block, so it is removed whether the push succeeds or
 * throws.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubtreeSplitCallback extends SingleRepositoryOperation {
   final SubtreeSplitTask owner;

   SubtreeSplitCallback(SubtreeSplitTask task, RepoPaths paths) {
      super(paths);
      this.owner = task;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag finished) throws GitException {
      OutputListener listener = output.getMonitor();
      boolean rejoin = this.owner.splitter.isRejoin();
      String prefix = this.owner.splitter.getPrefix();
      Repository6 repo = client.openRepository();
      // Maps the subtree ref to its branch on the server through the repository's remote
      // configuration; the push targets that ref's full name.
      CommitRef3 remoteRef = RemoteConfig.load(repo).getServerRef(this.owner.subtreeRef);
      SubtreeCommand subtreeCommand = client.createSubtreeCommand();
      Repository4 lib = Repository4.read(repo.getHandle(), false);
      CommitRef3 gitRef = null;
      String tempBranch = "norterex-subtree-split";
      int num = 0;

      // pick a temporary branch to hold the split history
      while(num < Integer.MAX_VALUE) {
         CommitRef3 ref = CommitRef3.branchRef(tempBranch + num);
         if (!lib.getRefNames().contains(ref)) {
            gitRef = ref;
            break;
         }

         ++num;
      }

      // Stays null only when every index below Integer.MAX_VALUE is already taken.
      if (gitRef == null) {
         throw new GitException("Too many temp-branches");
      } else {
         subtreeCommand.splitSubtree(this.owner.subtreeRoot, gitRef, prefix, rejoin, listener);
         RefSpecMapping refSpec = RefSpecMapping.of(gitRef.getFullName(), remoteRef.getFullName(), false);

         try {
            GitPushCommand pushCommand = client.createGitPushCommand();
            pushCommand.push(this.owner.subtreeRef.requireRemote(), Collections.singletonList(refSpec), PushMode.off, false, false, null, listener, progress);
         } finally {
            BranchDeleteCommand delCommand = client.createBranchDeleteCommand();
            delCommand.delete(gitRef, OutputListener.ECHO);
         }

         return null;
      }
   }
}
