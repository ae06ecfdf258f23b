package norterex;

class NotifyJob extends Action {
   final BranchRef2 branch;

   NotifyJob(CommitMenuFactory owner, String text, BranchRef2 branch) {
      this.branch = branch;
      super(text);
   }

   /**
    * Copies the branch name without its remote part.
    */
   @Override
   protected void run() {
      DisplayManager.copyToClipboard(this.branch.nameWithoutRemote());
   }
}
