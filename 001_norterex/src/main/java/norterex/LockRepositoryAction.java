package norterex;

import org.jetbrains.annotations.NotNull;

/** Debug action that keeps a repository locked for a while. */
public class LockRepositoryAction extends Action {
  private final LogWindowSelection selection;
  private final ActionContext3 host;

  /**
   * Creates a new action.
   *
   * @param selection the source selection
   * @param host      the environment
   */
  public LockRepositoryAction(@NotNull LogWindowSelection selection, @NotNull ActionContext3 host) {
    this.selection = selection;
    this.host = host;
    setState(ActionState.off);
  }

  @Override
  protected void execute() {
    // Without a repository there is nothing to lock, so a message is shown and no command is
    // queued.
    RepositoryInfo repository = selection.getRepository(false);
    if (repository == null) {
      MessageDialogs.showWarningLater("sgDebugLockRepository", "Lock Repository",
          "No valid repository root.", "Please open a repository.", false, host.getShellScope());
      return;
    }

    host.getCommandContext().run((environmentFactory, progress, flag, stoplight) -> {
      // The repository stays open for ten seconds inside the try block, so the lock lasts until
      // the client is closed.
      try (RepositoryClient client = environmentFactory.createClientEnvironment(repository)) {
        Repository6 repo = client.openRepository();
        GitRepository gitRepository = repo.getHandle();
        // hold the repository open while sleeping
        ThreadUtils.sleepSeconds(10d);
        // The check runs after the sleep, so a null repository only fails once the hold time has
        // passed.
        Assertions.requireNotNull(gitRepository);
      }
      return null;
    });
  }

}
