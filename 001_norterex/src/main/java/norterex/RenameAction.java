package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Activity to either rename a folder or move or rename a file.
 *
 * @see RenameFileTask
 */
public final class RenameAction extends RepositoryActionBase {
  private static final Set renameableTypes = WorkTreeFileStatus.ALL_EXCEPT_INACCESSIBLE;
  private static final Set blockedStatuses = IndexStatus.setOf(IndexStatus.ADDED, IndexStatus.MODIFIED, IndexStatus.UNCHANGED);

  /**
   * Determines whether a file status allows renaming.
   *
   * @param file The file to check.
   *
   * @return True if the file is in a state which can be renamed.
   */
  public static boolean isRenameable(final DetailedEntry file) {
    // within valid index states?
    final WorkTreeFileStatus indexState = file.getNameRef();
    // A null index state passes; only known states outside the allowed set block renaming.
    if (indexState != null && !renameableTypes.contains(indexState)) {
      return false;
    }

    // valid work tree states?
    final IndexStatus state = file.getKeyRef();
    // Added, modified or unchanged working-tree files are always renameable.
    if (blockedStatuses.contains(state)) {
      return true;
    }

    // otherwise only untracked files without a work tree state
    return (state == null) && (indexState == WorkTreeFileStatus.UNTRACKED);

  }


  /**
   * Asks the user for a new path of the given file or directory and submits the
   * task which performs the rename.
   *
   * @param file The file to rename; used if {@code directory} is null.
   * @param directory The directory to rename, or null.
   * @param taskQueue The queue on which the work should be executed.
   * @param helpSettings The settings providing the dialog's window placement.
   * @param shell The dialog's parent.
   */
  public static void showRenameDialog(@Nullable final DetailedEntry file, @Nullable final NamedEntry directory, final CommandContext taskQueue,
                                      final ActionOptions helpSettings, final ShellScope shell) {

    // check if the user intends to rename a directory
    final TaskContext change;
    final String type;
    boolean caseOnlyRename = false;

    // A selected directory takes precedence over a file selection.
    if (directory != null) {
      change = directory.getTarget();
      type = "directory";
    }
    else {
      // A file must be given when no directory is.
      change = Assertions.requireNotNull(file).getTarget();
      type = "file";
      // Case-only mode comes from the file's rename info and is never used for directories.
      caseOnlyRename = FileStatusColumn.hasRenamedFrom(file);
    }

    final String oldName = change.getRefNameText();
    final AbstractRenameDialog dialog = new FileRenameDialog(oldName, type, caseOnlyRename, shell);

    dialog.setPlacer("rename", helpSettings.getEditorPair().getFirst());
    dialog.show(new RenameCallback(dialog, caseOnlyRename, oldName, taskQueue, change));
  }


  public RenameAction(final ActionContext2 actionContext, final ActionOptions options) {
    super(actionContext, options);
  }


  @Override
  public boolean isEnabledFor(@NotNull final RepositoryActionContext parameters) {
    // can only work with single selections
    final EntryCollection entries2 = parameters.getEntries();

    // single() is null unless exactly one entry is selected.
    final DetailedEntry entry2 = entries2.single();
    if (entry2 != null) {
      return isRenameable(entry2);
    }

    final NamedEntry node = parameters.getSelection().single();
    // The root directory node (empty path) cannot be renamed.
    return (node != null) && !node.getPath().isRoot();
  }


  @Override
  public void runFor(@NotNull final RepositoryActionContext c) {
    final NamedEntry selectedChange = c.getSelection().single();
    final DetailedEntry file = c.getEntries().single();

    // The directory wins when both are selected, matching showRenameDialog.
    rename(selectedChange, file);
  }

  @Override
  public boolean isAvailableFor(@NotNull final RepositoryActionContext parameters2) {
    final NamedEntry dirNode = parameters2.getSelection().single();

    if (dirNode != null) {
      return !dirNode.getPath().isRoot();
    }

    return parameters2.getEntries().isNotEmpty();
  }


  @Override
  public int getOrder(@NotNull final RepositoryActionContext parameters2) {
    NamedEntry dirNode = parameters2.getSelection().single();
    if (dirNode != null) {
      // Directories below the root sort as 1, the root (empty path) as -1.
      return (!dirNode.getPath().isRoot() ? 1 : -1);
    }
    else {
      // Without a directory, the order depends only on whether the first entry has an annotation.
      return (parameters2.getEntries().getFirstAnnotation() != null ? 1 : -1);
    }
  }

  public void rename(@Nullable final NamedEntry selectedChange, @Nullable final DetailedEntry entry) {
    showRenameDialog(entry, selectedChange, repositoryModel.getCommandContext(), repositorySettings, repositoryModel.getShellScope());
  }
}
