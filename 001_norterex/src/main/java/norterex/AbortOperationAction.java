package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action that offers to abort a rebase, merge, cherry-pick, revert or bisect left in progress in
 * the repository.
 */
public final class AbortOperationAction extends RepositoryActionBase {
  private final MenuItemNamer taskContext;

  public AbortOperationAction(@NotNull MenuItemNamer taskContext, @NotNull ActionContext2 context, @NotNull ActionOptions options) {
    super(context, options);
    // The constructor passes indexes 7 to 9, which nullArgument maps back to argument positions 0
    // to 2.
    if (taskContext == null)
      nullArgument(7);
    if (context == null)
      nullArgument(8);
    if (options == null)
      nullArgument(9);
    this.taskContext = taskContext;
  }

  /**
   * Returns a confirmation dialog paired with the handler to run once it is confirmed; the pair's
   * second element must be a CommandHandler.
   */
  @Nullable
  public static Pair createAbortPrompt(@NotNull RepositoryInfo repository, @NotNull String title, @NotNull OperationHost host, @NotNull ExecutorProvider executorProvider, @NotNull ChangeCallback changeCallback, @NotNull MenuItemNamer namer, @NotNull ShellScope shellScope) {
    if (repository == null)
      nullArgument(0);
    if (title == null)
      nullArgument(1);
    if (host == null)
      nullArgument(2);
    if (executorProvider == null)
      nullArgument(3);
    if (changeCallback == null)
      nullArgument(4);
    if (namer == null)
      nullArgument(5);
    if (shellScope == null)
      nullArgument(6);
    // Each in-progress state gets its own help id, wording and handler; NORMAL or any other state
    // yields null.
    RepositoryState repoState = repository.getRepoState();
    if (repoState == RepositoryState.REBASING) {
      // Only the rebase prompt uses the window-title variant of the dialog.
      WindowTitleAbortPrompt prompt = new WindowTitleAbortPrompt("sgAbortRebasingConfirm", title, RebaseStrings.getAbortQuestion(), RebaseStrings.getAbortMessage(namer), "Abort Rebase", true, shellScope);
      return new Pair(prompt, new RebaseAbortAction(repository, host, executorProvider));
    }
    if (repoState == RepositoryState.MERGING) {
      OptionDialog dialog = new OptionDialog("sgAbortMergingConfirm", title, "Do you want to abort the current merge?", "Your working tree is in 'merging' state. You may abort it to get out of this state and freshly start over with the merge afterwards.\n\nAborting will try to reconstruct the pre-merge state (by invoking 'git merge --abort')!", "Abort Merge", true, shellScope);
      return new Pair(dialog, new MergeAbortJob(repository, host, executorProvider, changeCallback));
    }
    if (repoState == RepositoryState.CHERRY_PICKING) {
      OptionDialog dialog = new OptionDialog("sgAbortCherryPickingConfirm", title, "Do you want to abort the current cherry-pick?", "Your working tree is in 'cherry-picking' state. You may abort it to get out of this state and freshly start over with the cherry-picking afterwards.\n\nAborting will clean any local modification (by invoking 'git cherry-pick --abort')!", "Abort Cherry-Pick", true, shellScope);
      return new Pair(dialog, new CherryPickAbortAction(repository, "Abort Cherry-pick ", host, executorProvider, changeCallback));
    }
    if (repoState == RepositoryState.REVERTING) {
      OptionDialog dialog = new OptionDialog("sgAbortRevertingConfirm", title, "Do you want to abort the current revert?", "Your working tree is in 'reverting' state. You may abort it to get out of this state and freshly start over with the revert afterwards.\n\nAborting will clean any local modification (by invoking 'git revert --abort')!", "Abort Revert", true, shellScope);
      return new Pair(dialog, new RevertAbortAction(repository, "Abort Revert ", host, executorProvider, changeCallback));
    }
    if (repoState == RepositoryState.BISECTING) {
      OptionDialog dialog = new OptionDialog("sgAbortBisectingConfirm", title, "Do you want to abort the current bisect?", "Your working tree is in 'bisecting' state. You may abort it to get out of this state.", "Abort Bisect", true, shellScope);
      return new Pair(dialog, new BisectResetCommand(repository, null));
    }
    // isEnabledFor accepts any non-NORMAL state, so an enabled action may still find no prompt
    // here and do nothing.
    return null;
  }

  /**
   * A null repository counts as not in progress.
   */
  public static boolean isOperationInProgress(@Nullable RepositoryInfo repository) {
    return (repository != null && repository.getRepoState() != RepositoryState.NORMAL);
  }

  /**
   * Passes options as the executor provider; the handler runs only after the user confirms the
   * dialog.
   */
  public static void abortOperation(RepositoryInfo repository, ActionContext3 ctx, ActionOptions options, MenuItemNamer namer) {
    Pair prompt = createAbortPrompt(repository, "Abort", ctx.getOperationHost(), options, options.getChangeCallback(), namer, ctx.getShellScope());
    // No abortable state, so no dialog is shown.
    if (prompt == null)
      return;
    CommandHandler handler = (CommandHandler) prompt.second;
    ((BaseDialog)prompt.first).show(new AbortRunnable(ctx, handler));
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    if (context == null)
      nullArgument(10);
    RepositoryInfo repository = context.getRepository();
    if (repository == null)
      return false;
    // Disabled with no repository or a NORMAL repository.
    return (repository.getRepoState() != RepositoryState.NORMAL);
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    if (context == null)
      nullArgument(11);
    RepositoryInfo repository = context.getRepository();
    if (repository == null)
      return;
    abortOperation(repository, this.repositoryModel, super.repositorySettings, this.taskContext);
  }

  /**
   * Maps call-site indexes to the reported argument position: 8 and 9 become 1 and 2, while 0, 7,
   * 10 and 11 fall through to 0.
   */
  private static void nullArgument(int i) {
    Object[] os = new Object[1];
    switch (i) {
      case 1:
      case 8:
        os[0] = "1";
        break;
      case 2:
      case 9:
        os[0] = "2";
        break;
      case 3:
        os[0] = "3";
        break;
      case 4:
        os[0] = "4";
        break;
      case 5:
        os[0] = "5";
        break;
      case 6:
        os[0] = "6";
        break;
      default:
        os[0] = "0";
        break;
    }
    String s = String.format("Argument %s for @NotNull parameter must not be null", os);
    throw new IllegalArgumentException(s);
  }
}
