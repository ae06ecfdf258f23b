/*
 * Warns the user that a feature's base branch has moved non-fast-forward and explains the risk of
 * rebasing onto it before the rebase goes ahead. Continuing returns false and declining throws
 * Cancellation, so the caller either proceeds or aborts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class FlowBaseDivergedHandler
  implements DivergedBaseHandler {

  private final String myParentId;
  private final ShellScope myShellScope;

  public FlowBaseDivergedHandler(String parentId, @NotNull ShellScope shellScope) {
    myParentId = parentId;
    myShellScope = shellScope;
  }

  @Override
  public boolean handleDivergedBase(@NotNull CommitRef3 baseBranch)
    throws Cancellation {
    // The quoted branch name is built once and reused in each paragraph of the message.
    String base = "'" + baseBranch.getDisplayName() + "'";
    boolean demand = MessageDialogs.askWithStyle(MessageDialog.warningType, "sgFlowBaseDivergedHandlerWarning", myParentId, "The feature's base branch has diverged!",
        "The feature was started from base branch " + base + " which has changed non-fastforward since it was registered last time."
            + " Rebasing will now rewrite all commits of the feature to the new base branch:"
            + "\n\n* If " + base + " was intentionally reset to an older commit to create this feature and after that started to diverge, this will be fine"
            + "\n\n* If " + base + " was rewritten due to other reasons (e.g. because it was rebased itself), the upcoming rebase will most likely include these rewritten commits a second time and thus may fail with unexpected conflicts"
            + "\n\nHow to resolve?"
            + "\n\nReview the current commits in the feature branch down to the merge base with " + base + ":"
            + "\n\n* If all commits are genuine to the feature branch, continue this operation"
            + "\n\n* Otherwise, rebase only the genuine commits on top of " + base + "; the easiest way to do this in the Log is "
              + "to drag&drop the last genuine feature commit onto " + base + " to start a partial rebase.",
        "Continue Rebase", false, myShellScope
    );

    // Agreeing returns false, not true; the caller gets false exactly when the rebase should
    // continue.
    if (demand) return false;

    // Any other answer aborts the operation.
    throw new Cancellation();
  }
}
