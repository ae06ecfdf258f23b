package norterex;

class ShowFileTask extends Action {
   final CommitNode commit;
   final RepositoryInfo repository;
   final CommitMenuFactory owner;

   ShowFileTask(CommitMenuFactory owner, String text, CommitNode commit, RepositoryInfo repository) {
      super(text);
      this.owner = owner;
      this.commit = commit;
      this.repository = repository;
   }

   /**
    * Resets the subtree at the commit's source path to the state of this subtree commit.
    */
   @Override
   protected void execute() {
      FsPath subtreePath = this.commit.getStatus().requireSingle(true);
      SubtreeResetOperation.runReset(new DigestLabel(this.commit.getCommitId()), subtreePath, this.repository, this.owner.gitContext);
   }
}
