/*
 * Carries the values a confirmed subtree reset needs from SubtreeResetOperation to
 * SubtreeResetCallback. Its resetCache hook registers that callback under the subtree reset title.
 */
package norterex;

class SubtreeResetTask extends OptionHandler2 {
   final ActionContext3 context;
   final RepositoryInfo workspace;
   /**
    * Holds the ref being merged, not a path. prefix holds the relative directory text used in the
    * commit message, and progress is the shell scope for the follow-up question.
    */
   final NamedRef2 subtreeDir;
   final FsPath subtreeRoot;
   final Sha1Digest splitHash;
   final ShellScope progress;
   final String prefix;
   final Sha1Digest mainlineRef;

   SubtreeResetTask(ActionContext3 context, RepositoryInfo workspace, NamedRef2 subtreeDir, FsPath subtreeRoot, Sha1Digest splitHash, ShellScope progress, String prefix, Sha1Digest mainlineRef) {
      this.context = context;
      this.workspace = workspace;
      this.subtreeDir = subtreeDir;
      this.subtreeRoot = subtreeRoot;
      this.splitHash = splitHash;
      this.progress = progress;
      this.prefix = prefix;
      this.mainlineRef = mainlineRef;
   }

   @Override
   protected void resetCache() {
      CommandContext commandContext = this.context.getCommandContext();
      commandContext.registerCommand(new SubtreeResetCallback(this, this.workspace), new OperationName(SubtreeLabels.getSubtreeResetTitle()));
   }
}
