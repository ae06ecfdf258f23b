/*
 * Resumes the commit chain of a CommitDialog once the user answers the merge question. Option 8
 * continues unchanged; option 4 first marks local changes checked and forces the commit. Other ids
 * do nothing.
 */
package norterex;

class CommitOptionHandler extends OptionHandler2 {

   final boolean forceFlag;
   final CommitDialog owner;


   CommitOptionHandler(CommitDialog owner, boolean forceFlag) {
      super();
      this.owner = owner;
      this.forceFlag = forceFlag;
   }


   @Override
   protected void resetCache() {
      this.owner.commitWith(this.forceFlag);
   }

   @Override
   public void handleOption(int optionId) {
      if (optionId == 8) {
         this.resetCache();
      } else if (optionId == 4) {
         this.owner.localChecked = true;
         this.owner.forceCommit = true;
         this.resetCache();
      }

   }

}
