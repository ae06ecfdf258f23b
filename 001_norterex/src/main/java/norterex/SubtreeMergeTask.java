/*
 * Keeps the command context, repository and ref chosen for a confirmed subtree merge. Its
 * resetCache hook registers a SubtreeMergeCallback, which reads subtreeRef, under the subtree
 * merge title.
 */
package norterex;

class SubtreeMergeTask extends OptionHandler2 {
   final CommandContext merger;
   final RepositoryInfo workspace;
   final CommitRef3 subtreeRef;

   SubtreeMergeTask(SubtreeMergeOperation mergeOperation, CommandContext commandContext, RepositoryInfo repo, CommitRef3 ref) {
      this.merger = commandContext;
      this.workspace = repo;
      this.subtreeRef = ref;
   }

   @Override
   protected void resetCache() {
      this.merger.registerCommand(new SubtreeMergeCallback(this, this.workspace), new OperationName(SubtreeLabels.getSubtreeMergeTitle()));
   }
}
