/*
 * Option handler that, on resetCache, reads the remote currently selected on the source page. It
 * registers a NotifyTask for that remote against the target repository, under the parent's task
 * name.
 */
package norterex;

class ScheduleTask extends OptionHandler2 {
   final RemoteSelectPage source;
   final RepositoryInfo target;
   final ReviewNotesService listener;
   final ReviewConfigurator parent;

   ScheduleTask(ReviewConfigurator parent, RemoteSelectPage source, RepositoryInfo target, ReviewNotesService listener) {
      this.parent = parent;
      this.source = source;
      this.target = target;
      this.listener = listener;
   }

   @Override
   protected void resetCache() {
      RefName item = (RefName)this.source.getSelectedRemote();
      this.parent.context.getCommandContext().registerCommand(new NotifyTask(this, this.target, item), this.parent.initializeTaskName());
   }
}
