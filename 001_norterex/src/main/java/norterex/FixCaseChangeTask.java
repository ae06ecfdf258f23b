package norterex;

/**
 * OK handler for FixCaseChangeDialog. It reads the chosen direction, narrows the selection to
 * caseFixTypes and registers a FixFileCaseCommand for those files on the command context.
 */
class FixCaseChangeTask extends OptionHandler2
{
  final FixCaseChangeDialog dialog;
  final EntryCollection selection;
  final CommandContext sink;

  FixCaseChangeTask( final FixCaseChangeDialog dialog, final EntryCollection selection, final CommandContext sink )
  {
    this.dialog = dialog;
    this.selection = selection;
    this.sink = sink;
  }

  @Override
  protected void resetCache()
  {
    // Valid only after the dialog has captured the choice in hasChildShells.
    final boolean rename = dialog.getRenameInRepository();
    final ChangeSet change = ChangeSet.fromDiff( selection, new MatchingEntryFilter( null, FixCaseChangeAction.caseFixTypes, null, false ) );
    sink.registerCommand(
      new FixFileCaseCommand( change.toFileList().getRefs(), rename ),
      new OperationName( "Skip Worktree" )
    );
  }
}
