/*
 * A MergeOption that adds one enabling condition: isEnabledWithoutName also needs branchName to be
 * null, and MergeDialog passes its warning text in there.
 */
package norterex;

class MergeCommitOption extends MergeOption {
   final String branchName;

   MergeCommitOption(MergeDialog dialog, String title, boolean createCommit, boolean squash, String branchName) {
      super(dialog, title, createCommit, squash);
      this.branchName = branchName;
   }

   @Override
   protected boolean isEnabledWithoutName() {
      return super.isEnabledWithoutName() && this.branchName == null;
   }
}
