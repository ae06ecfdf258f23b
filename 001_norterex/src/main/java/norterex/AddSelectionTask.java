package norterex;

import java.util.Collections;

class AddSelectionTask extends Action {
   final RepositoryInfo repository;
   final CommitRef3 branch;
   final CommitMenuFactory owner;

   AddSelectionTask(CommitMenuFactory owner, String text, RepositoryInfo repository, CommitRef3 branch) {
      super(text);
      this.owner = owner;
      this.repository = repository;
      this.branch = branch;
   }

   /**
    * Pushes the branch to its push target.
    */
   @Override
   protected void execute() {
      this.owner.rebaser.pushBranch(this.repository, Collections.singletonList(this.branch), this.owner.commandFactory.create(this.repository));
   }
}
