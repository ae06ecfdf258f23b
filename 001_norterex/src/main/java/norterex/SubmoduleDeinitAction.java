/*
 * Decides when a single selected submodule entry may be deinitialized and, when run, asks for
 * confirmation before handing the submodule to a SubmoduleDeinitJob. Enablement needs an unchanged
 * index state plus one of the listed working-tree states. The force option starts checked and
 * enabled only for modified submodules, and the job reads it back from the same dialog.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SubmoduleDeinitAction extends RepositoryActionBase {

  /**
   * Working-tree states under which deinit is enabled, checked against entry.getStatus().
   */
  private static final Set removableStates = WorkingTreeStatus.setOf(WorkingTreeStatus.EMPTY, WorkingTreeStatus.INACTIVE,
      WorkingTreeStatus.UNCHANGED, WorkingTreeStatus.ASSUMED_UNCHANGED, WorkingTreeStatus.ASSUMED_MODIFIED,
      WorkingTreeStatus.MISSING, WorkingTreeStatus.MODIFIED);

  private static final Set allowedFileStates = IndexStatus.setOf(IndexStatus.UNCHANGED);

  public SubmoduleDeinitAction(ActionContext2 env, ActionOptions cfg) {
    super(env, cfg);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    final var entry = context.getSelectedEntries().single();
    if (entry == null) {
      return false;
    }

    // Both sets must match: the key ref must be IndexStatus.UNCHANGED and the status one of
    // removableStates.
    return allowedFileStates.contains(entry.getKeyRef()) && removableStates.contains(entry.getStatus());
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
    final var entry = context.getSelectedEntries().single();
    return entry != null && entry.getStatus() != null;
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    final ShellScope nesting = repositoryModel.getShellScope();
    final DetailedEntry entry = Assertions.assertNotNull(context.getSelectedEntries().single());
    final TreeProvider submodule = entry.getTarget();
    // MODIFIED is the only status that pre-checks and enables the force checkbox.
    final boolean modified = entry.getStatus() == WorkingTreeStatus.MODIFIED;

    CheckBoxDialog message = new CheckBoxDialog("sgSubmoduleDeinitConfirm", SubmoduleTexts.deinitSubmoduleTitle(),
        SubmoduleTexts.deinitConfirmMessage(submodule.getRefName()), SubmoduleTexts.skipWorkingTreeMessage(),
        "Force (for modified submodules)", SubmoduleTexts.deinitWord(), modified, nesting);
    if (modified) {
      message.enableCheckBoxAction();
    }

    message.show(new SubmoduleDeinitJob(this, message, submodule));
  }
}
