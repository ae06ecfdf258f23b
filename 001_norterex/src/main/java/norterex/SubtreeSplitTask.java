/*
 * Holds the dialog, ref and path chosen for a confirmed split. Its resetCache hook registers a
 * SubtreeSplitCallback under the subtree split title; the callback reads the dialog for the prefix
 * and rejoin choice and pushes to the remote of subtreeRef.
 */
package norterex;

class SubtreeSplitTask extends OptionHandler2 {
   final ActionContext3 context;
   final RepositoryInfo workspace;
   final SubtreeSplitDialog splitter;
   final CommitRef3 subtreeRef;
   final FsPath subtreeRoot;

   SubtreeSplitTask(ActionContext3 context, RepositoryInfo workspace, SubtreeSplitDialog splitter, CommitRef3 subtreeRef, FsPath subtreeRoot) {
      this.context = context;
      this.workspace = workspace;
      this.splitter = splitter;
      this.subtreeRef = subtreeRef;
      this.subtreeRoot = subtreeRoot;
   }

   @Override
   protected void resetCache() {
      CommandContext commandContext = this.context.getCommandContext();
      commandContext.registerCommand(new SubtreeSplitCallback(this, this.workspace), new OperationName(SubtreeLabels.getSubtreeSplitTitle()));
   }
}
