/*
 * Operation step that runs the merge described by a MergeRefOperation through the client's merge
 * command, choosing one strategy from that operation's flags.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MergeOperation extends OperationStep {
   final MergeRefOperation command;

   MergeOperation(MergeRefOperation command) {
      this.command = command;
   }

   @Override
   public boolean run(@NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancelFlag) throws GitException {
      MergeRefOperation mergeCommand = this.command;
      MergeStrategy strategy;
      // Squash wins over fast-forward: squash and fastForward both true still gives SQUASH, and
      // NO_FF is used only when both are false.
      if (mergeCommand.squash) {
         strategy = MergeStrategy.SQUASH;
      } else if (mergeCommand.fastForward) {
         strategy = MergeStrategy.FF_ALLOWED;
      } else {
         strategy = MergeStrategy.NO_FF;
      }

      client.createMergeCommand().merge(mergeCommand.target, mergeCommand.createCommit, strategy, null, output.getMonitor());
      return true;
   }
}
