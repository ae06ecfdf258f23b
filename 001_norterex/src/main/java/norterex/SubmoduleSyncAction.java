/*
 * Implements the synchronize-submodule action for either one submodule entry or a whole selected
 * repository. runFor picks the dialog texts and target from the context and opens a
 * SubmoduleSyncDialog. The dialog runs a SubmoduleSyncTask that carries the repository and an
 * optional path.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SubmoduleSyncAction extends RepositoryActionBase {
  /**
   * Working-tree states for which syncing a single entry is allowed.
   */
  private static final Set relevantStatuses = WorkingTreeStatus.setOf(WorkingTreeStatus.EMPTY, WorkingTreeStatus.INACTIVE, WorkingTreeStatus.UNINITIALIZED, WorkingTreeStatus.UNCHANGED, WorkingTreeStatus.ASSUMED_UNCHANGED, WorkingTreeStatus.ASSUMED_MODIFIED, WorkingTreeStatus.MODIFIED, WorkingTreeStatus.MISSING);

  public SubmoduleSyncAction(ActionContext2 actionContext, ActionOptions options) {
    super(actionContext, options);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    if (context == null) {
      throwNotNullViolation(0);
    }
    // Without a branch in the repository, the action stays disabled no matter what is selected.
    if (!hasBranch(context.getRepository())) {
      return false;
    }
    NamedEntry namedEntry = context.getSelection().single();
    // A single selected named entry enables the action on its own, with no status checks.
    if (namedEntry != null) {
      return true;
    } else {
      EntryCollection entries = context.getEntries();
      DetailedEntry entry = entries.single();
      // Otherwise a single entry is required. It must not be staged REMOVED, and the entries must
      // carry at least one of the relevant statuses.
      boolean enabled = entry != null && entry.getKeyRef() != IndexStatus.REMOVED && entries.hasAnyFlag(relevantStatuses);
      return enabled;
    }
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    if (context == null) {
      throwNotNullViolation(1);
    }
    DetailedEntry entry = context.getEntries().single();
    ShellScope conflictHandler = this.repositoryModel.getShellScope();
    String title;
    String message;
    String action;
    RepositoryInfo repository;
    FsPath path;
    // A single entry takes precedence over the selection, even when both are present.
    if (entry != null) {
      title = SubmoduleTexts.synchronizeSubmoduleMessage(entry.getTreeRef());
      message = SubmoduleTexts.entryUpdatedMessage();
      action = SubmoduleTexts.pullSubmoduleTitle();
      TreeProvider treeProvider = entry.getTarget();
      repository = treeProvider.getTreeRoot();
      path = treeProvider.getRefName();
    } else {
      // This branch assumes isEnabledFor succeeded through the selection path, so a single named
      // entry must exist.
      NamedEntry namedEntry = Assertions.requireNotNull(context.getSelection().single());
      title = SubmoduleTexts.synchronizeAllTitle();
      message = SubmoduleTexts.entriesUpdatedMessage();
      action = SubmoduleTexts.pullSubmodulesAction();
      repository = namedEntry.getRepository();
      // A null path makes SubmoduleSyncConfigure sync every submodule rather than one.
      path = null;
    }

    SubmoduleSyncDialog dialog = new SubmoduleSyncDialog(title, message, action, conflictHandler);
    dialog.show(new SubmoduleSyncTask(this, dialog, repository, path));
  }

  /**
   * Every index produces the same message with argument 0.
   */
  private static void throwNotNullViolation(int i) {
    String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(message);
  }
}
