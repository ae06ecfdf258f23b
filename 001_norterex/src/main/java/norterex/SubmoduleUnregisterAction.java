/*
 * Implements the unregister-submodule action for a single entry. It is shown when that entry has
 * any working-tree status, and enabled only for the relevant statuses when the entry is not staged
 * REMOVED. Running it asks for confirmation and then hands the entry's target to a
 * SubmoduleUnregisterTask.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SubmoduleUnregisterAction extends RepositoryActionBase {

  /**
   * Same status set as SubmoduleSyncAction uses for single entries.
   */
  private static final Set relevantStatuses = WorkingTreeStatus.setOf(WorkingTreeStatus.EMPTY, WorkingTreeStatus.INACTIVE, WorkingTreeStatus.UNINITIALIZED, WorkingTreeStatus.UNCHANGED, WorkingTreeStatus.ASSUMED_UNCHANGED, WorkingTreeStatus.ASSUMED_MODIFIED, WorkingTreeStatus.MODIFIED, WorkingTreeStatus.MISSING);

  public SubmoduleUnregisterAction(ActionContext2 actionContext, ActionOptions options) {
    super(actionContext, options);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    if (context == null) {
      throwNotNullViolation(0);
    }
    EntryCollection entries = context.getEntries();
    DetailedEntry entry = entries.single();
    // Needs exactly the single entry that entries.single() yields; a null result disables the
    // action.
    return entry != null && entry.getKeyRef() != IndexStatus.REMOVED && entries.hasAnyFlag(relevantStatuses);
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
    if (context == null) {
      throwNotNullViolation(1);
    }
    DetailedEntry entry = context.getEntries().single();
    // Shown only for a single entry with a non-null working-tree status.
    return entry != null && entry.getStatus() != null;
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    if (context == null) {
      throwNotNullViolation(2);
    }
    ShellScope shellScope = this.repositoryModel.getShellScope();
    // Relies on isEnabledFor having found a single entry; requireNotNull guards that assumption.
    TreeProvider submodule = Assertions.requireNotNull(context.getEntries().single()).getTarget();
    new OptionDialog(
        "sgSubmoduleUnregisterConfirm",
        SubmoduleTexts.unregisterSubmoduleTitle(),
        SubmoduleTexts.unregisterConfirmMessage(submodule.getRefName()),
        SubmoduleTexts.adjustFilesMessage(),
        SubmoduleTexts.unregisterText(),
        false,
        shellScope)
      .show(new SubmoduleUnregisterTask(this, submodule));
  }

  private static void throwNotNullViolation(int i) {
    String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(message);
  }
}
