package norterex;

import java.util.Collections;

class RemoveSelectionTask extends Action {
   final RepositoryInfo repository;
   final CommitRef3 branch;
   final CommitMenuFactory owner;

   RemoveSelectionTask(CommitMenuFactory owner, String text, RepositoryInfo repository, CommitRef3 branch) {
      super(text);
      this.owner = owner;
      this.repository = repository;
      this.branch = branch;
   }

   /**
    * Pushes the branch to a remote the user chooses.
    */
   @Override
   protected void execute() {
      this.owner.rebaser.pushToRemote(this.repository, Collections.singletonList(this.branch), this.owner.commandFactory.create(this.repository));
   }
}
