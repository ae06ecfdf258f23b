/*
 * Command that decides, from the selection under a branches-view node, whether a checkout entry is
 * shown and enabled, and that runs the checkout through CheckoutController. Visibility, enablement
 * and execution each cast the given node to BranchNode3 and read its selection through
 * getBranchNode(true). Every checkout path ends in controller.checkoutBranch with the chosen ref's
 * state and branch state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckoutCommand extends AbstractRepositoryItem
{
  public static void checkoutSelected (BranchesViewSelection node, RepositoryInfo repo, CheckoutController controller, @Nullable PostCheckoutHook hook)
  {
    node.checkInvariant ();
    // A ref from firstRef takes precedence; firstBranchRef is used only when firstRef is null.
    BranchNode branch = node.firstRef ();
    if (branch != null)
    {
      checkoutTarget (branch, repo, hook, controller);
    }
    else
    {
      BranchNode remote = node.firstBranchRef ();
      controller.checkoutBranch (remote.getState (), remote.getBranchState (), repo, hook);
    }
  }

  public CheckoutCommand (CheckoutController controller, BranchNode3 node, ActionContext2 repositoryOptions, ActionOptions uiOptions)
  {
    super (node, repositoryOptions, uiOptions);
    this.controller = controller;
    initialize ();
  }

  protected boolean canCheckout (@NotNull BranchNode3 node)
  {
    if (node.getRepositoryOrNull () == null)
    {
      return false;
    }

    BranchesViewSelection branchNode = getCommitRef (node);
    BranchNode item = branchNode.firstRef ();
    BranchNode branch = branchNode.firstBranchRef ();

    // Visible for a ref only when no branch ref is selected with it and the ref is not flagged;
    // with no ref, a branch ref alone is enough. For example, a ref plus a branch ref gives false
    // here, while isCheckoutEnabled gives true for the same selection.
    if (item != null)
    {
      return (branch == null) && (!item.isFlagged ());
    }
    else
    {
      return branch != null;
    }
  }

  protected boolean isCheckoutEnabled (@NotNull BranchNode3 node)
  {
    BranchesViewSelection branchNode = getCommitRef (node);
    // Looser than canCheckout: any selected ref or branch ref enables the command, whatever the
    // flag and even when both are present.
    return (branchNode.firstRef () != null) || (branchNode.firstBranchRef () != null);
  }

  protected void checkoutNode (@NotNull BranchNode3 node)
  {
    // The command path passes no post-checkout hook.
    checkoutSelected (getCommitRef (node), node.getRepository (), controller, null);
  }

  @NotNull
  private BranchesViewSelection getCommitRef (@NotNull BranchNode3 node)
  {
    BranchesViewSelection branchNode = node.getBranchNode (true);
    return branchNode;
  }

  private static void checkoutTarget (BranchNode branch, RepositoryInfo repo, @Nullable PostCheckoutHook hook, CheckoutController controller)
  {
    controller.checkoutBranch (branch.getState (), branch.getBranchState (), repo, hook);
  }

  @Override
  protected boolean isVisible (@NotNull final Object node)
  {
    return canCheckout ((BranchNode3) node);
  }

  @Override
  protected boolean isEnabled (@NotNull final CommandAwareComponent node)
  {
    return isCheckoutEnabled ((BranchNode3) node);
  }

  @Override
  protected void perform (@NotNull final Object node)
  {
    checkoutNode ((BranchNode3) node);
  }

  private final CheckoutController controller;
}
