/*
 * Push action for the Branches view selection, which each method resolves afresh through
 * getBranchNode(true). The enable and availability checks test which kinds of refs are selected.
 * runFor schedules a PushTrackingTask over the selected repositories, and that task reads this
 * action's options factory and fetchContext to build a PushDispatcher.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PullTrackingAction extends RepositoryActionBase {
  final PushModelFactory options;
  final PushTargetService fetchContext;

  public PullTrackingAction(@NotNull PushModelFactory options, @NotNull ActionContext2 context, @NotNull ActionOptions uf) {
    super(context, uf);
    this.options = options;
    // Created once here and reused by every PushDispatcher that the scheduled tasks build.
    this.fetchContext = new PushTargetService(context, uf);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext repositoryContext) {
    BranchesViewSelection node = this.resolveState(repositoryContext);
    if (node.hasRefs()) {
        return true;
    }

    // Tags alone are enabled only when they aren't mixed with other items and there is a remote to
    // push them to, the one that the push picks (push default, then origin).
    if (node.hasAnyBranchRef() && !node.hasMixedRefs()) {
        RemoteConfig config = repositoryContext.getRepository().getGitRepo();
        // pickRemote gets no ref, so only the configured remotes decide; a null result leaves the
        // action disabled.
        return ConfiguredRemoteResolver.pickRemote(null, config, RemoteRefUtil.collectRemotes(config), true) != null;
    }

    return false;
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext repositoryContext) {
    BranchesViewSelection node = this.resolveState(repositoryContext);

    return (node.hasAnyBranchRef() || node.hasRefs());
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext repositoryContext) {
    BranchesViewSelection node = this.resolveState(repositoryContext);
    new PushTrackingTask(this, repositoryContext.getRepositories(), this.repositoryModel, node).schedule();
  }

  @NotNull
  private BranchesViewSelection resolveState(@NotNull RepositoryActionContext repositoryContext) {
    BranchesViewSelection result = repositoryContext.getBranchNode(true);
    return result;
  }
}
