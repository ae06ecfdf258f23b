/*
 * Runs with the author dialog's result: it takes the dialog's pair of strings and registers an
 * EditMessageCommand for the selected commit under the operation name Edit Author.
 */
package norterex;

class EditAuthorCommand extends OptionHandler2 {
   final EditAuthorDialog dialog;
   final ActionContext3 repo;
   final HistoryEntry commit;
   final RewriteCallback listener;
   final ActionOptions repoContext;

   EditAuthorCommand(EditAuthorDialog dialog, ActionContext3 repo, HistoryEntry commit, RewriteCallback listener, ActionOptions repoContext) {
      this.dialog = dialog;
      this.repo = repo;
      this.commit = commit;
      this.listener = listener;
      this.repoContext = repoContext;
      super();
   }

   @Override
   protected void resetCache() {
      // getResult throws until the dialog's hasChildShells has stored the editor value, so this
      // may only run after that step.
      Pair author = this.dialog.getResult();
      // The pair's first and second strings become the command's subject and body parameters,
      // which it passes on to the amend exec line.
      EditMessageCommand command = new EditMessageCommand(this.commit.getRepository(), this.commit.getCommitId(), (String)author.first, (String)author.second, this.listener, this.repoContext.getHistoryProvider(), this.repo.getShellScope());
      this.repo.getCommandContext().registerCommand(command, new OperationName("Edit Author"));
   }
}
