/*
 * Turns a closed rename dialog into a queued task titled Rename, choosing between a case fix and a
 * real rename.
 */
package norterex;

import java.util.Objects;

/**
 * Handler for RenameDialog instances.
 */
class RenameCallback extends OptionHandler2 {
  final AbstractRenameDialog dialog;
  final boolean caseOnlyRename;
  final String oldName;
  final CommandContext tasks;
  final TaskContext file;


  RenameCallback(final AbstractRenameDialog dlg, final boolean isCaseRename, final String oldFilename, final CommandContext host, final TaskContext target) {
    dialog = dlg;
    caseOnlyRename = isCaseRename;
    oldName = oldFilename;
    tasks = host;
    file = target;
  }


  @Override
  protected void resetCache() {
    final String newName = dialog.getNewName();
    final OperationName title = new OperationName("Rename");

    // Only a case-only rename whose new text equals the old name exactly goes to
    // FixWorkingTreeCaseTask; any changed text, even a change of case alone, goes to
    // RenameFileTask with the new path.
    if (caseOnlyRename && Objects.equals(newName, oldName)) {
      tasks.submit(new FixWorkingTreeCaseTask(file), title);
    }
    else {
      tasks.submit(new RenameFileTask(file, FsPath.fromPath(newName)), title);
    }
  }
}
