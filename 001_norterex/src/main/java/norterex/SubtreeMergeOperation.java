/*
 * Offers the subtree merge action when the repository has a branch and the selected ref is
 * branch-like. runFor merges directly when that ref's branch state is not empty. Otherwise it
 * opens a confirmation that names the missing subtree metadata, and the dialog's affirm action is
 * a SubtreeMergeTask that later registers the merge with the command context. findMergeTarget is
 * shared with the reset and split actions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubtreeMergeOperation extends RepositoryActionBase {
   /**
    * Returns the first selected ref only when a repository is open and the ref is branch-like.
    * Otherwise it returns null, which disables all three subtree actions.
    */
   @Nullable
   public static BranchNode findMergeTarget(@NotNull RepositoryActionContext context) {
      if (context.getRepository() == null) {
         return null;
      } else {
         BranchNode selected = context.getBranchNode(true).firstRef();
         return selected != null && selected.getState().isBranchLike() ? selected : null;
      }
   }

   public SubtreeMergeOperation(@NotNull ActionContext2 context, @NotNull ActionOptions options) {
      super(context, options);
   }

   @Override
   public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
      return !hasBranch(context.getRepository()) ? false : findMergeTarget(context) != null;
   }

   @Override
   public void runFor(@NotNull RepositoryActionContext context) {
      RepositoryInfo repo = context.getRepository();
      BranchNode target = Assertions.requireNotNull(findMergeTarget(context));
      CommitRef3 selectedRef = target.getState();
      BranchState2 branchState = target.getBranchState();
      ShellScope shellScope = this.repositoryModel.getShellScope();
      // A non-empty branch state lets MergeActions merge without asking the user first.
      if (!branchState.isLocalEmpty()) {
         MergeActions.mergeSubtree(branchState, selectedRef, repo, this.repositoryModel.getCommandContext(), shellScope);
      } else {
         CommandContext commandContext = this.repositoryModel.getCommandContext();
         OptionDialog noPrefix = new OptionDialog("sgSubtreeMergeWithoutPrefix", SubtreeLabels.getSubtreeMergeTitle(), "Do you want to perform a subtree merge with auto-detected prefix?", describeMissingMetadata(selectedRef) + "\n\nIf correct, Git will try to auto-detect the subtree prefix.", SubtreeLabels.getMergeTitle(), true, shellScope);
         noPrefix.setAffirmAction(new SubtreeMergeTask(this, commandContext, repo, selectedRef));
      }
   }

   private static String describeMissingMetadata(@NotNull CommitRef3 target) {
      return "No subtree metadata could be detected for '" + target.getDisplayName() + "'. This information should be present unless the subtree was initialized with low-level commands. You may want to recheck whether the selected branch is correct and actually refers to a subtree.";
   }
}
