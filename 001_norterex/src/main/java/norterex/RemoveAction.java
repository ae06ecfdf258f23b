/*
 * Decides when removing files is offered and where a removal goes. A single ignored or untracked
 * entry gets a confirmation dialog, any other single entry goes to CollectRemovableFilesTask, and
 * without a single entry the context entries, filtered by createRemovableMatcher, go to
 * RemoveDialog. The static sets drive both the enablement check and the matcher.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RemoveAction extends RepositoryActionBase {
  private static final Set trackedFlags;
  private static final Set untrackedFlags;
  private static final Set ignoredFlags;

  /**
   * Both checks must pass: the work tree statuses against trackedFlags, then the index statuses
   * against untrackedFlags. The second check is skipped when the first one fails.
   */
  public static boolean isRemovable(EntryCollection entries) {
    if (!entries.workTreeStatusesWithin(trackedFlags)) {
      return false;
    }
    else {
      return entries.hasAnyIndexStatus(untrackedFlags);
    }
  }

  @NotNull
  public static ChangeMatcher createRemovableMatcher() {
    // Joins with and one filter built from trackedFlags and one built from untrackedFlags, the
    // same two sets that isRemovable tests.
    ChangeMatcher matcher = ChangeMatcher.and(new MatchingEntryFilter(null, trackedFlags, null, false), new MatchingEntryFilter(untrackedFlags, null, null, true));

    return matcher;
  }

  public RemoveAction(ActionContext2 environment, ActionOptions options) {
    super(environment, options);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    EntryCollection entries = context.getEntries();
    if (entries.size() > 0) {
      return isRemovable(entries);
    }
    else {
      ObjectSelection selection = context.getSelection();
      // When there are no entries, the action depends on one selected object, and a null from
      // single() disables it.
      NamedEntry entry = selection.single();
      if (entry == null) {
        return false;
      }
      else {
        return !entry.getTarget().getTreeRoot().isEmpty() && selection.containsAnyKey(ignoredFlags);
      }
    }
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    NamedEntry entry = context.getSelection().single();
    ChangeMatcher matcher = createRemovableMatcher();
    if (entry != null) {
      TreeProvider treeProvider = entry.getTarget();
      FileStatus status = entry.getKey2();
      // IGNORED and UNTRACKED entries need the confirmation because the confirmed task passes true
      // to removeFiles, which deletes existing local files.
      if (status == FileStatus.IGNORED || status == FileStatus.UNTRACKED) {
        new OptionDialog("sgRemoveUntrackedConfirm", RemoveStrings.getRemoveLabel(), RemoveStrings.getUntrackedDirectoryMessage(TaskContext.getPathKey(treeProvider)), RemoveStrings.getDeleteLocalFilesWarning(), RemoveStrings.getConfirmLabel(), true, repositoryModel.getShellScope()).show(new RemoveUntrackedConfirmAction(this, treeProvider));
      }
      else {
        repositoryModel.getCommandContext().submit(new CollectRemovableFilesTask(this, matcher, treeProvider, repositorySettings.getClientFactory()));
      }
    }
    else {
      // Without a single entry, only the context entries accepted by the matcher make up the
      // change set.
      this.removeFromRepository(ChangeSet.fromDiff(context.getEntries(), matcher));
    }
  }

  void removeFromRepository(ChangeSet changes) {
    // An empty change set shows an information message instead of an empty dialog.
    if (changes.isEmpty()) {
      MessageDialogs.showInfoLater("sgRemoveNoFilesFound", RemoveStrings.getRemoveLabel(), "There is nothing to remove.", "No file which could be removed from Git control could be found.", false, repositoryModel.getShellScope());
    }
    else {
      RemoveDialog dialog = new RemoveDialog(changes, repositorySettings.getPreferences(), repositorySettings.getEditorPair().getFirst(), repositoryModel.getShellScope());
      dialog.show(new RemoveFilesConfirmCallback(this, dialog));
    }
  }

  static {
    // trackedFlags leaves out only the inaccessible work tree state, and ignoredFlags is tested
    // against the single selection in isEnabledFor.
    trackedFlags = WorkTreeFileStatus.ALL_EXCEPT_INACCESSIBLE;
    untrackedFlags = IndexStatus.setOf(IndexStatus.ADDED, IndexStatus.CONFLICTED, IndexStatus.MODIFIED, IndexStatus.UNCHANGED);
    ignoredFlags = FileStatus.of(FileStatus.IGNORED, FileStatus.TRACKED);
  }
}
