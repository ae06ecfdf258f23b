package norterex;

class OpenCommitTask extends Action {
   final CommitRef3 branch;
   final RepositoryInfo repository;
   final CommitMenuFactory owner;

   OpenCommitTask(CommitMenuFactory owner, String text, CommitRef3 branch, RepositoryInfo repository) {
      super(text);
      this.owner = owner;
      this.branch = branch;
      this.repository = repository;
   }

   /**
    * Asks for the new name of the branch and renames it.
    */
   @Override
   protected void execute() {
      RenameBranchNodeAction.renameBranch(this.branch, this.repository, this.owner.settings.getSelectionModel(), this.owner.gitContext.getCommandContext(), this.owner.gitContext.getShellScope());
   }
}
