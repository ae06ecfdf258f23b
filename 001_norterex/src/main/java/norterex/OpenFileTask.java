package norterex;

import org.jetbrains.annotations.Nullable;

class OpenFileTask extends Action {
   @Nullable
   final CommitRef3 branch;
   final CommitNode commit;
   final RepositoryInfo repository;
   final CommitMenuFactory owner;

   OpenFileTask(CommitMenuFactory owner, String text, @Nullable CommitRef3 branch, CommitNode commit, RepositoryInfo repository) {
      super(text);
      this.owner = owner;
      this.branch = branch;
      this.commit = commit;
      this.repository = repository;
   }

   /**
    * Splits the subtree at the commit's source path; without a branch the commit itself is the
    * split point.
    */
   @Override
   protected void execute() {
      FsPath subtreePath = this.commit.getStatus().requireSingle(true);
      NamedRef2 ref = this.branch != null ? this.branch : new DigestLabel(this.commit.getCommitId());
      SubtreeSplitAction.runSplit(ref, subtreePath, this.repository, this.owner.gitContext, this.owner.progress);
   }
}
