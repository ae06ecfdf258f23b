/*
 * Menu action that, when run, takes the commit's single changed path and runs a subtree split with
 * the branch, the repository, and the owner's git context and progress sink.
 */
package norterex;

class RevertFilesJob extends Action {
   final CommitRef3 branch;
   final CommitNode commit;
   final RepositoryInfo repository;
   final CommitMenuFactory owner;

   RevertFilesJob(CommitMenuFactory owner, String text, CommitRef3 branch, CommitNode commit, RepositoryInfo repository) {
	   
      super(text);
      this.owner = owner;
      this.branch = branch;
      this.commit = commit;
      this.repository = repository;
   }

   @Override
   protected void execute() {
      FsPath startPath = this.commit.getStatus().requireSingle(true);
      SubtreeSplitOperation.runSplit(this.branch, startPath, this.repository, this.owner.gitContext, this.owner.progress);
   }
}
