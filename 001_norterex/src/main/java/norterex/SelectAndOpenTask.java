package norterex;

import java.util.Collections;

class SelectAndOpenTask extends Action {
   final BranchState branch;
   final RepositoryInfo repository;
   final CommitMenuFactory owner;

   SelectAndOpenTask(CommitMenuFactory owner, String text, BranchState branch, RepositoryInfo repository) {
      super(text);
      this.owner = owner;
      this.branch = branch;
      this.repository = repository;
   }

   /**
    * Confirms and deletes the branch: a remote branch locally or on its remote, a local branch
    * with or without the branch it tracks.
    */
   @Override
   protected void execute() {
      BranchPanelDeleteAction.deleteTags(Collections.singletonList(this.branch), this.repository, this.owner.gitContext);
   }
}
