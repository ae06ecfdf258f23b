/*
 * Option handler that, when resetCache runs, registers a FetchUsersAction for the target
 * repository with the command context, under the task name the parent configurator supplies.
 */
package norterex;

class DispatchTask extends OptionHandler2 {
   final CommandContext command;
   final RepositoryInfo target;
   final RemoteSelectPage source;
   final ReviewConfigurator parent;

   DispatchTask(ReviewConfigurator parent, CommandContext command, RepositoryInfo target, RemoteSelectPage source) {
      this.parent = parent;
      this.command = command;
      this.target = target;
      this.source = source;
   }

   @Override
   protected void resetCache() {
      this.command.registerCommand(new FetchUsersAction(this, this.target), this.parent.initializeTaskName());
   }
}
