/*
 * Menu action that, when run, copies the branch name without its remote part to the clipboard.
 */
package norterex;

class NotifyJob extends Action {
   final CommitRef3 branch;

   NotifyJob(CommitMenuFactory owner, String text, CommitRef3 branch) {
      this.branch = branch;
      super(text);
   }

   @Override
   protected void execute() {
      DisplayManager.copyToClipboard(this.branch.getNameWithoutRemote());
   }
}
