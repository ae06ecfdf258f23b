/*
 * Base for git-flow actions that act either on the current HEAD branch or on one selected branch
 * ref. Three constructor flags decide which targets are allowed and whether the action is always
 * available; subclasses supply the applicability test and the work. isEnabledFor and runFor pick
 * the target the same way, so runFor acts on the branch that the enablement check examined.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class FlowBranchAction
    extends RepositoryActionBase
{
  private final boolean allowsLocalBranch;
  private final boolean allowsRemoteBranch;
  private final boolean alwaysEnabled;

  @Override
  public final boolean isEnabledFor(@NotNull RepositoryActionContext context)
  {
    final RepositoryInfo repository = context.getRepository();
    if (repository == null)
      return false;

    final GitFlowConfig flowConfig = repository.getFlowConfig();
    if (flowConfig == null)
      return false;

    // HEAD is used when selected refs are not allowed or the selection is not exactly one ref, and
    // that path needs allowsLocalBranch. Otherwise the single selected ref must be a branch.
    if (!allowsRemoteBranch || !context.getBranchNode().isSingleRef())
    {
      final CommitRef3 branch = repository.getHead();
      return allowsLocalBranch && branch != null && isApplicableTo(branch, flowConfig);
    }
    else
    {
      final BranchNode selectedBranch = context.getBranchNode().firstRef();
      if (selectedBranch == null)
        return false;
      final CommitRef3 branch = selectedBranch.getState();
      return branch.isBranch() && isApplicableTo(branch, flowConfig);
    }
  }

  @Override
  public final boolean isAvailableFor(@NotNull RepositoryActionContext context)
  {
    // alwaysEnabled returns before any repository check. Otherwise the action is available only
    // for a single selected ref that passes isApplicableTo, with no isBranch check.
    if (alwaysEnabled)
      return true;

    RepositoryInfo repository = context.getRepository();
    if (repository == null)
      return false;

    GitFlowConfig flowConfig = repository.getFlowConfig();
    if (flowConfig == null)
      return false;

    if (!allowsRemoteBranch || !context.getBranchNode().isSingleRef())
    {
      return false;
    }
    else
    {
      final BranchNode selectedBranch = context.getBranchNode().firstRef();
      if (selectedBranch == null)
        return false;
      return isApplicableTo(selectedBranch.getState(), flowConfig);
    }
  }

  protected abstract boolean isApplicableTo(@NotNull CommitRef3 branch, @NotNull GitFlowConfig flowConfig);

  @Override
  public final void runFor(@NotNull RepositoryActionContext context)
  {
    if (!allowsRemoteBranch || !context.getBranchNode().isSingleRef())
    {
      // This path matches the one where isEnabledFor required allowsLocalBranch and a non-null
      // head, so both assertions hold after a passing enablement check.
      Assertions.assertTrue(allowsLocalBranch);
      performAction(Assertions.requireNotNull(context.getRepository().getHead()), context);
    }
    else
    {
      performAction(context.getBranchNode().requireRef().getState(), context);
    }
  }

  protected FlowBranchAction(boolean allowsLocalBranch, boolean allowsRemoteBranch, boolean alwaysEnabled, @NotNull ActionContext2 context, @NotNull ActionOptions options)
  {
    super(context, options);
    this.allowsLocalBranch = allowsLocalBranch;
    this.allowsRemoteBranch = allowsRemoteBranch;
    this.alwaysEnabled = alwaysEnabled;
  }

  protected abstract void performAction(@NotNull CommitRef3 branch, @NotNull RepositoryActionContext context);
}
