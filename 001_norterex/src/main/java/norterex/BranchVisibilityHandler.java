/*
 * Enables branch integration only when the current repository's head is a Git-Flow feature, and
 * when run hands that head and the upstream to the integration runner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BranchVisibilityHandler extends RepositoryActionBase {

  @NotNull
  private final IntegrateBranchRunner listener;

  public BranchVisibilityHandler(
      @NotNull final IntegrateBranchRunner listener,
      @NotNull final ActionContext2 context,
      @NotNull final ActionOptions options
  ) {
    super(context, options);
    this.listener = listener;
  }

  @Override
  public boolean isEnabledFor(@NotNull final RepositoryActionContext repoContext) {
    final RepositoryInfo repository = repoContext.getRepository();
    // Each null along the chain (repository, flow configuration, head) disables the action rather
    // than failing.
    if (repository == null) {
      return false;
    }

    final GitFlowConfig flowConfig = repository.getFlowConfig();
    if (flowConfig == null) {
      return false;
    }

    final CommitRef3 head = repository.getHead();
    return head != null && flowConfig.isFeature(head);
  }

  @Override
  public void runFor(@NotNull final RepositoryActionContext repoContext) {
    // At run time a missing repository fails through requireNotNull, while the head is read again
    // and a null head ends the run without doing anything.
    final RepositoryInfo repository = Assertions.requireNotNull(repoContext.getRepository());

    final CommitRef3 head = repository.getHead();
    if (head == null) {
      return;
    }

    final CommitRef3 base = repository.getUpstream();
    listener.runIntegration(repository, head, base, null);
  }
}
