package norterex;

class FastForwardBranchAction extends Action {
   final BranchState branch;
   final RepositoryInfo repository;
   final CommitMenuFactory owner;

   FastForwardBranchAction(CommitMenuFactory owner, String text, BranchState branch, RepositoryInfo repository) {
      super(text);
      this.owner = owner;
      this.branch = branch;
      this.repository = repository;
   }

   /**
    * Fast-forwards the local branch to the branch it tracks.
    */
   @Override
   protected void execute() {
      this.owner.refs.startBranchMerge(this.branch.getBranch(), this.repository);
   }
}
