/*
 * Decides whether a selection of working-tree entries can have a file-name case change fixed, and
 * starts that fix. canFixCase backs both isEnabledFor and isAvailableFor. runFixCase scans the
 * entries and stops with a warning on duplicate index entries or differing parent directories.
 * Otherwise it opens FixCaseChangeDialog, whose OK handler FixCaseChangeTask registers the
 * command. caseFixTypes is shared with that task's entry filter, so the gate and the command
 * select the same statuses.
 */
package norterex;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class FixCaseChangeAction extends RepositoryActionBase
{
  /* package */ static final Set<WorkTreeFileStatus> caseFixTypes = WorkTreeFileStatus.union( WorkTreeFileStatus.UNCHANGED_STATES, Set.of( WorkTreeFileStatus.AS_HEAD, WorkTreeFileStatus.MODIFIED ) );

  public static boolean canFixCase( final EntryCollection selection )
  {
    // Fails fast when any entry has a status outside caseFixTypes.
    if ( !selection.workTreeStatusesWithin( caseFixTypes ) )
    {
      return false;
    }
    final Collection<DetailedEntry> fixCase = selection.getEntries();
    for ( DetailedEntry e : fixCase )
    {
      if ( e.getSource() == PathChangeKind.none )
      {
        // An entry with no case-change source cannot be fixed, so one such entry disables the
        // whole action.
        return false;
      }
    }
    // An empty selection yields false.
    return fixCase.size() >= 1;
  }

  public static void runFixCase( final EntryCollection selection, final CommandContext sink, final Preferences preferences, final ShellScope shellScope )
  {
    final Collection<DetailedEntry> entries = selection.getEntries();
    boolean duplicate = false;
    boolean problematicParent = false;
    boolean modified = false;
    for ( DetailedEntry entry : entries )
    {
      // Any entry whose status is not an unchanged state marks the selection as modified. That
      // makes the dialog disable renaming in the repository.
      modified |= !WorkTreeFileStatus.UNCHANGED_STATES.contains( entry.getNameRef() );
      if ( entry.getSource() == PathChangeKind.duplicate )
      {
        duplicate = true;
      }
      // The directory of the index path on the left, that of the working tree path on the right.
      final String leftPath = String.valueOf( entry.getPath().getParent() );
      // String.valueOf turns a missing parent into "null" on both sides, so top-level files
      // compare equal. "Src/a.txt" against "src/A.txt" differs in its parents and is rejected.
      final String rightPath = String.valueOf( entry.getKey().getParent() );
      if ( !Objects.equals( leftPath, rightPath ) )
      {
        problematicParent = true;
      }
    }
    // Duplicates are checked first, so a selection with both problems shows only the duplicate
    // warning.
    if ( duplicate )
    {
      MessageDialogs.showWarningLater( "sgFixCaseChangeDuplicates",
                                      FixCaseChangeTitles.getTitle(),
                                      "The case-change for a duplicate file can't be fixed.",
                                      "At least one file you are attempting to repair appears twice in the Index, only differing in case.\n\n" +
                                      "It is not feasible to automatically resolve this issue; the repository maintainer must determine if the duplicated files are intentional." +
                                      " If so, this repository may not be compatible for use on Windows.",
                                      false, shellScope );
      return;
    }
    if ( problematicParent )
    {
      MessageDialogs.showWarningLater( "sgFixCaseChangeProblematicParents",
                                      FixCaseChangeTitles.getTitle(),
                                      "The case-change for a directory can't be fixed.",
                                      "At least one file you are attempting to repair has a case-change in its directory path.\n\n" +
                                      "Automatically resolving this issue is not possible; the best option is to obtain a new clone.",
                                      false, shellScope );
      return;
    }
    // A non-null message is what tells the dialog to force the working-tree option.
    final String modifiedConflict = modified
      ? "At least one of the files in the working tree is modified.\n\n" +
        "For technical reasons, this option is available only if there are no local modifications.\n" +
        "If you want to rename the file in the repository, commit your local changes first."
      : null;
    final FixCaseChangeDialog dialog = new FixCaseChangeDialog( modifiedConflict, preferences, shellScope );
    dialog.show( new FixCaseChangeTask( dialog, selection, sink ) );
  }

  public FixCaseChangeAction( final @NotNull ActionContext2 context, final ActionOptions options )
  {
    super( context, options );
  }

  @Override
  public boolean isEnabledFor( final @NotNull RepositoryActionContext context )
  {
    return canFixCase( context.getEntries() );
  }

  @Override
  public void runFor( final @NotNull RepositoryActionContext context )
  {
    final CommandContext sink = repositoryModel.getCommandContext();
    runFixCase( context.getEntries(), sink, repositorySettings.getPreferences(), repositoryModel.getShellScope() );
  }

  @Override
  public boolean isAvailableFor( final @NotNull RepositoryActionContext context )
  {
    return canFixCase( context.getEntries() );
  }
}
