/*
 * Stage action for the repository view. runFor picks one path per selection: a single conflicted
 * entry, then a directory node, then a nested repository root, then plain files. Files are
 * filtered through MatchingEntryFilter with the state sets below and queued as one StageFiles
 * task. A directory goes to BaseEntryTask with the wider set, and a nested root is registered as a
 * submodule instead of being staged.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Activity for adding the current state to the index.
 *
 * @see StageFiles
 */
public final class RepositoryStageAction extends RepositoryActionBase {
  /**
   * Passed as the conflict set to every MatchingEntryFilter built here.
   */
  private static final Set conflictStates = IndexStatus.setOf(IndexStatus.CONFLICTED);

  /**
   * States in which a file must be if the action should be enabled.
   */
  public static final Set stageableStates =
      WorkTreeFileStatus.setOf(WorkTreeFileStatus.UNTRACKED, WorkTreeFileStatus.IGNORED, WorkTreeFileStatus.MODIFIED, WorkTreeFileStatus.AS_HEAD, WorkTreeFileStatus.MISSING);


  /**
   * Used only for directory staging in stageEntry.
   */
  private static final Set allStageableStates = WorkTreeFileStatus.union(stageableStates, WorkTreeFileStatus.setOf(WorkTreeFileStatus.IGNORED));
  public static final Set skippedTypes = WorkingTreeStatus.setOf(WorkingTreeStatus.MISSING, WorkingTreeStatus.MODIFIED);
  /**
   * For a selected directory, the selection must contain some entry with a TRACKED key.
   */
  private static final Set ignoredStatuses = FileStatus.of(FileStatus.TRACKED);

  public RepositoryStageAction(final ActionContext2 command, final ActionOptions actionDefaults) {
    super(command, actionDefaults);

  }


  @Override
  public boolean isEnabledFor(@NotNull final RepositoryActionContext selectionModel) {
    final EntryCollection selection = selectionModel.getEntries();

    // One matching entry is enough, so a mixed selection of staged and modified files still
    // enables the action.
    if (selection.hasAnyWorkTreeStatus(stageableStates) || selection.hasAnyFlag(skippedTypes) || selection.hasAnyIndexStatus(conflictStates)) {
      return true;
    }

    // check if a nested repo is selected
    final DetailedEntry entry = selection.single();
    if (entry != null && entry.getStatus() == WorkingTreeStatus.NESTED_ROOT) {
      return true;
    }

    // check if a directory is selected
    final NamedEntry node = selectionModel.getSelection().single();
    if (node != null) {
      final ValidityStatus validity = node.getRepository().getValidity();
      // A null validity counts as usable; only a known non-VALID repository disables the action.
      if (validity != null && validity != ValidityStatus.VALID) {
        return false;
      }

      return selectionModel.getSelection().containsAnyKey(ignoredStatuses);
    }

    return false;
  }


  @Override
  public void runFor(@NotNull final RepositoryActionContext c) {
    final EntryCollection selection2 = c.getSelectedEntries();

    final DetailedEntry entry2 = selection2.single();
    // A single conflicted entry from getSelectedEntries is handled before any directory check, so
    // it wins over a directory selection.
    if (entry2 != null && entry2.getKeyRef() == IndexStatus.CONFLICTED) {
      stageFiles(ChangeSet.fromDiff(selection2, new MatchingEntryFilter(conflictStates, stageableStates, skippedTypes, true)).toFileList(), repositoryModel);
      return;
    }

    final NamedEntry node = c.getSelection().single();
    // A directory node takes precedence over any entries in the same context.
    if (node != null) {
      stageEntry(node.getTarget(), repositoryModel);
    }
    else {
      final EntryCollection selection = c.getEntries();

      // Check if a nested repository is selected
      final DetailedEntry entry = selection.single();
      if (entry != null && (entry.getStatus() == WorkingTreeStatus.NESTED_ROOT)) {
        final TreeProvider source = entry.getTarget();

        final OperationName title = new OperationName(SubmoduleTexts.registerSubmoduleTitle());
        // A nested repository root is registered as a submodule, not staged as a file.
        repositoryModel.getCommandContext().submit(new SubmoduleAddOperation(source, repositoryModel.getShellScope()), title);
      }
      else {
        stageFiles(ChangeSet.fromDiff(selection, new MatchingEntryFilter(conflictStates, stageableStates, skippedTypes, true)).toFileList(),
            repositoryModel);
      }
    }
  }

  private void stageEntry(final TreeProvider c, final ActionContext3 command) {
    final CommandContext mediator = command.getCommandContext();

    // The wider state set of a directory; BaseEntryTask leaves ignored files out, as git stages a directory.
    mediator.submit(new BaseEntryTask(this, new MatchingEntryFilter(conflictStates, allStageableStates, skippedTypes, true), c,
        repositorySettings.getClientFactory(), command));
  }


  void stageFiles(final SelectionInfo filesToAdd, final ActionContext3 command) {
    final CommandContext mediator = command.getCommandContext();
    // The success message is nulled, and output uses the stage pattern from the option store.
    mediator.submit(new StageFiles(filesToAdd.getRefs(), command.getShellScope()),
        new OperationName("Stage").setSuccessMessage(null).setContext(OutputPatterns.forRefs("stage", repositorySettings.getOptionStore())));
  }
}
