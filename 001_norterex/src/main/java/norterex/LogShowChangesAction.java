/*
 * Shows changes for the log window's selection. The entries are first offered to
 * ShowChangesAction4. If it doesn't take them, the selected changes are split into comparable
 * files and submodules. A single submodule opens its file state through CompareLauncher; otherwise
 * files open a compare after OpenManyFilesWarning confirms the count. isApplicable uses the same
 * split, enabling the action for files with no submodule or exactly one submodule with no files.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class LogShowChangesAction extends PathActionBase {

  private final SelectionSource selectionSource;
  private final ShowChangesAction4 changeSelector;
  private final ShellScope localFileSelector;
  private final CompareLauncher changeHelper;

  public LogShowChangesAction(SelectionSource selectionSource, LogWindowSelection selection, TaskSubmitter taskSubmitter, RepositoryClientFactory clientFactory, DiffService diffService, ShowChangesAction4 changeSelector, DateFormatProvider dateFormats, LogWindowOpener changeHandler, ShellScope localFileSelector, @NotNull EdtExecutor resultSink) {
    super(selection);

    this.selectionSource = selectionSource;
    this.changeSelector = changeSelector;
    this.localFileSelector = localFileSelector;
    this.changeHelper = new CompareLauncher(selectionSource, taskSubmitter, clientFactory, diffService, dateFormats, changeHandler, localFileSelector, resultSink);

    init();
  }

  protected boolean isApplicable(@NotNull LogWindowSelection selection) {
    // Checked first, so a selection ShowChangesAction4 would compare enables the action whatever
    // the split gives.
    if (ShowChangesAction4.shouldCompare(entriesOf(selection))) {
      return true;
    }

    Pair pair = splitChanges(selection);

    //noinspection RedundantIfStatement
    if (((List) pair.first).size() > 0 && ((List) pair.second).size() == 0) {
      return true;
    }
    if (((List) pair.first).size() == 0 && ((List) pair.second).size() == 1) {
      return true;
    }

    return false;
  }

  protected void performAction(@NotNull LogWindowSelection selection) {
    // A true result means ShowChangesAction4 handled the entries and nothing else runs.
    if (changeSelector.compareSelection(entriesOf(selection))) {
      return;
    }

    Pair pair = splitChanges(selection);
    // One submodule takes precedence even when files are also in the split.
    if (((List) pair.second).size() == 1) {
      changeHelper.openFileState((ChangeStatusInfo) ((List) pair.second).getFirst());
    } else if (((List) pair.first).isEmpty()) {
      return;
    } else {
      RepositoryInfo repository = selection.getRepository(false);
      // The repository and the HEAD check are read before the confirmation, and the lambda uses
      // those values.
      boolean onHead = isOnHead(selection);
      OpenManyFilesWarning.confirmOpenDetailed(
        ((List) pair.first).size(), "Show Changes", "show changes for", "Show Changes",
        () -> changeHelper.compareSelection((List) pair.first, repository, onHead),
        localFileSelector
        );
    }
  }

  private Collection entriesOf(@NotNull LogWindowSelection selection) {
    EntryCollection node = selection.getEntries();
    // With anything but exactly one entry, the selected entries are used instead.
    if (node.size() != 1) {
      node = selection.getSelectedEntries();
    }
    return node.getEntries();
  }

  private boolean isUnchangedIn(RefSelector loadResult, ChangeStatusInfo change) {
    RevisionFileEntry entry = loadResult.findEntry(change.getRef());
    // The entry must exist and have both its work tree and index status UNCHANGED.
    return entry != null
      && entry.getNameRef() == WorkTreeFileStatus.UNCHANGED
      && entry.getKeyRef() == IndexStatus.UNCHANGED
    ;
  }

  private Pair splitChanges(@NotNull LogWindowSelection selection) {
    List changes = selection.getNodeList();
    if (changes.size() == 0) {
      // Falls back to the selected nodes when the node list is empty.
      changes = selection.getSelectedNodes();
    }

    // The working tree state is consulted only for a single change on HEAD. Otherwise loadResult
    // is null, and only changes with a pair count as files.
    RefSelector loadResult = changes.size() == 1 && isOnHead(selection) ? selectionSource.getRefSelector() : null;

    List files = new ArrayList<>();
    List submodules = new ArrayList<>();
    // Iterates over a copy of the list and skips null entries.
    for (ChangeStatusInfo change : new ArrayList<ChangeStatusInfo>(changes)) {
      if (change == null) {
        continue;
      }

      EntryKind type = change.getRefSpec();
      if (type == EntryKind.FILE) {
        // A file counts when pairOf finds a pair or, in the single-change HEAD case, it is
        // unchanged in the working tree. Entries of other kinds are dropped.
        if (ChangeStatusInfo.pairOf(change) != null || (loadResult != null && isUnchangedIn(loadResult, change))) {
          files.add(change);
        }
      } else if (type == EntryKind.SUBMODULE) {
        submodules.add(change);
      }
    }

    return new Pair(files, submodules);
  }

  private static boolean isOnHead(@NotNull LogWindowSelection selection) {
    // Compares by identity with the CommitRef3.HEAD constant.
    return selection.getDetailsTarget(false) == CommitRef3.HEAD;
  }

  @Override protected boolean doAccept(@NotNull CommandAwareComponent k) {
    return isApplicable((LogWindowSelection) k);
  }

  @Override protected void execute(@NotNull Object o) {
    performAction((LogWindowSelection) o);
  }

}
