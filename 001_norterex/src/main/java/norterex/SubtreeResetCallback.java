/*
 * Performs a confirmed subtree reset as a sequence of git commands on one repository, using the
 * values captured in its SubtreeResetTask. It starts an ours-strategy merge of the subtree ref,
 * replaces the directory contents with the tree of the split commit, and discards any remaining
 * working tree changes. If nothing then differs, it asks whether to record an empty commit and
 * aborts the pending merge if the user declines. Otherwise it commits with subtree metadata.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubtreeResetCallback extends SingleRepositoryOperation {
   final SubtreeResetTask owner;

   SubtreeResetCallback(SubtreeResetTask task, RepoPaths paths) {
      super(paths);
      this.owner = task;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag finished) throws GitException {
      OutputListener listener = output.getMonitor();
      // The ours strategy keeps the main tree as it is while bringing in the subtree ref; the
      // remove, read-tree and checkout steps that follow supply the actual directory contents.
      client.createMergeCommand().mergeWithStrategy(this.owner.subtreeDir, false, MergeStrategy.NO_FF, "message", "ours", listener);
      client.createRmCommand().removeAll(this.owner.subtreeRoot, true, false, listener);
      client.createReadTreeCommand().readTree(this.owner.splitHash, this.owner.subtreeRoot, listener);
      client.createGitCheckoutCommand().discardChanges(listener);
      if (client.createWorkTreeCommand().hasNoChanges(DirtyScope.ALL)) {
         listener.printOutput("Subtree is already up-to-date.");
         boolean yes = MessageDialogs.askQuestion("sgSubtreeResetClean", SubtreeLabels.getSubtreeResetTitle(), "Do you want to create an empty subtree-merge commit?", "The subtree in the main repository is already up-to-date with the selected commit. Sometimes it may still be necessary to record such an empty Reset as a separate 'subtree-merge' commit. Should such a commit be generated now?", "Create Commit", false, this.owner.progress);
         if (!yes) {
            Repository6 repo = client.openRepository();
            // A merge is aborted only if one is still in progress.
            if (repo.getRepositoryState() == OperationInProgress.MERGING) {
               MergeCommand cmd = client.createMergeCommand();
               cmd.abortMerge(listener);
            }

            return null;
         }
      }

      // For the prefix lib, the first line reads Reset 'lib/' to '<split hash>'. It is followed by
      // git-subtree-dir, git-subtree-mainline and git-subtree-split lines that record the
      // directory, the HEAD captured when the reset began, and the split commit.
      StringBuilder message = new StringBuilder();
      message.append("Reset '").append(this.owner.prefix).append("/' to '").append(this.owner.splitHash.toHexString()).append("'\n");
      message.append("\n");
      message.append("git-subtree-dir: ").append(this.owner.prefix).append("\n");
      message.append("git-subtree-mainline: ").append(this.owner.mainlineRef.toHexString()).append("\n");
      message.append("git-subtree-split: ").append(this.owner.splitHash.toHexString()).append("\n");
      CommitCommand fetchCommand = client.createCommitCommand();
      fetchCommand.commitChanges(message.toString(), false, false, true, false, false, null, listener, progress);
      return null;
   }
}
