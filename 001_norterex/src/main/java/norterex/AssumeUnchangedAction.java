/*
 * Decides when the assume-unchanged command is enabled or available from the statuses of the
 * selected entries, and queues the toggle. Enablement needs an entry whose work tree status is
 * missing, modified, as-HEAD or an unchanged state, or flags within the modified or unchanged
 * working tree states. Availability instead counts the assumed states as well.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class AssumeUnchangedAction extends RepositoryActionBase {
   private static final Set unchangedFilter = WorkTreeFileStatus.union(
      WorkTreeFileStatus.setOf(WorkTreeFileStatus.MISSING, WorkTreeFileStatus.MODIFIED, WorkTreeFileStatus.AS_HEAD), WorkTreeFileStatus.UNCHANGED_STATES
   );
   /**
    * Equals the assumed states plus missing, modified and as-HEAD, minus any of those three that
    * are also unchanged states.
    */
   private static final Set changedFilter = WorkTreeFileStatus.union(WorkTreeFileStatus.ASSUMED_STATES, WorkTreeFileStatus.difference(unchangedFilter, WorkTreeFileStatus.UNCHANGED_STATES));
   private static final Set assumeFilter = WorkingTreeStatus.union(WorkingTreeStatus.setOf(WorkingTreeStatus.MODIFIED), WorkingTreeStatus.UNCHANGED_STATES);

   public static boolean canAssumeUnchanged(EntryCollection entries) {
      return entries.hasAnyWorkTreeStatus(unchangedFilter) || entries.flagsWithin(assumeFilter);
   }

   public static void addAssumeUnchangedTask(EntryCollection entries, CommandContext commandContext) {
      // The same two status sets used for enablement filter the entries whose file refs become the
      // toggle's input.
      ChangeSet changes = ChangeSet.fromDiff(entries, new MatchingEntryFilter(null, unchangedFilter, assumeFilter, false));
      commandContext.registerCommand(new AssumeUnchangedToggle(changes.toFileList().getRefs()), new OperationName("Assume Unchanged"));
   }

   public AssumeUnchangedAction(ActionContext2 context, ActionOptions options) {
      super(context, options);
   }

   @Override
   public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
      return canAssumeUnchanged(context.getEntries());
   }

   @Override
   public void runFor(@NotNull RepositoryActionContext context) {
      addAssumeUnchangedTask(context.getEntries(), this.repositoryModel.getCommandContext());
   }

   @Override
   public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
      EntryCollection entries = context.getEntries();
      return entries.hasAnyWorkTreeStatus(changedFilter) || entries.flagsWithin(WorkingTreeStatus.ASSUMED_STATES);
   }
}
