package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches the tracked remote of each repository whose branches are selected in the branch tree.
 */
public final class FetchTrackingAction extends RepositoryActionBase {
  private final PullLauncher launcher;

  public FetchTrackingAction(@NotNull ActionContext2 context, @NotNull ActionOptions options, @NotNull MutableRegistry remoteSettings, @NotNull BranchStateStore gitSettings) {
    super(context, options);
    this.launcher = new PullLauncher(new PushTargetService(context, options), context, options, remoteSettings, gitSettings);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext repositoryContext) {
    return repositoryContext.getBranchNode().hasRefs();
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext repositoryContext) {
    this.launcher.fetch(repositoryContext.getRepositories(), true);
  }
}
