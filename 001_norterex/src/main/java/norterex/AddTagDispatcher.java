/*
 * Turns the results of an affirmed Add Tag dialog into an AddTagCommand and registers it under the
 * name "Add Tag".
 */
package norterex;

class AddTagDispatcher extends OptionHandler2 {
   final RepositoryInfo context;
   final AddTagDialog dialog;
   final NamedRef2 target;
   final Remote remote;
   final CommandContext dispatcher;

   AddTagDispatcher(CommandContext dispatcher, RepositoryInfo context, AddTagDialog dialog, NamedRef2 target, Remote remote) {
      this.context = context;
      this.dialog = dialog;
      this.target = target;
      this.remote = remote;
      this.dispatcher = dispatcher;
   }

   @Override
   protected void resetCache() {
      // The remote is passed only when isOverwrite() is true, signing as Boolean.TRUE or null
      // (never FALSE), and overwriteExisting from isOverwriteConfirmed().
      this.dispatcher.registerCommand(new AddTagCommand(this.context, this.dialog.getTagName(), this.target, this.dialog.isOverwriteConfirmed(), this.dialog.getTagMessage(), this.dialog.isOverwrite() ? this.remote : null, this.dialog.isSigned() ? Boolean.TRUE : null), new OperationName("Add Tag"));
   }
}
