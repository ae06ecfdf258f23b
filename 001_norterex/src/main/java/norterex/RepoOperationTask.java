package norterex;

class RepoOperationTask extends Action {
   final Sha1Digest commit;
   final CommitRef3 branch;
   final BranchState2 state;
   final RepositoryInfo repository;
   final CommitMenuFactory owner;

   RepoOperationTask(CommitMenuFactory owner, String text, Sha1Digest commit, CommitRef3 branch, BranchState2 state, RepositoryInfo repository) {
      super(text);
      this.owner = owner;
      this.commit = commit;
      this.branch = branch;
      this.state = state;
      this.repository = repository;
   }

   /**
    * Starts merging the ref at the given commit into the current branch.
    */
   @Override
   protected void execute() {
      this.owner.refs.startMergeOfRef(this.commit, this.branch, this.state, this.repository);
   }
}
