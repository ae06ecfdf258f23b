/*
 * Menu action that, when run, checks out the given branch with its state in the repository through
 * the owner's context, passing null as the last argument.
 */
package norterex;

class StageCommitJob extends Action {
   final CommitRef3 branch;
   final BranchState2 state;
   final RepositoryInfo repository;
   final CommitMenuFactory owner;

   StageCommitJob(CommitMenuFactory owner, String text, CommitRef3 branch, BranchState2 state, RepositoryInfo repository) {
	   
	  super(text);
      this.owner = owner;
      this.branch = branch;
      this.state = state;
      this.repository = repository;
   }

   @Override
   protected void execute() {
      this.owner.context.checkoutBranch(this.branch, this.state, this.repository, null);
   }
}
