/*
 * Answers branch-comparison questions by asking the user, with one dialog for each case:
 * fast-forwarding local to remote, letting local replace the remote, or resetting local to the
 * remote. Each method returns true when the user agrees and throws Cancellation otherwise, so
 * callers never receive false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BranchDivergedHandler
  implements BranchComparator {

  private final String myParentId;
  private final ShellScope myShellScope;

  public BranchDivergedHandler(String parentId, @NotNull ShellScope shellScope) {
    myParentId = parentId;
    myShellScope = shellScope;
  }

  @Override
  public boolean isAhead(@NotNull CommitRef3 local, @NotNull CommitRef3 remote)
    throws Cancellation {
    // The prompt describes the local branch as behind its tracked branch, so agreeing means local
    // is fast-forwarded to remote.
    boolean demand = MessageDialogs.askQuestion("sgFlowBranchDivergedHandlerFastForward", myParentId,
        "Should branch '" + local.getDisplayName() + "' be fast-forwarded to '" + remote.getDisplayName() + "'?",
        "The local branch '" + local.getDisplayName() + "' is behind its tracked branch '" + remote.getDisplayName() + "'."
            + " It's necessary to fast-forward merge to proceed.",
        "Fast-Forward", false, myShellScope
    );

    // Declining aborts the surrounding operation through Cancellation rather than returning false.
    if (!demand) throw new Cancellation();

    return true;
  }

  @Override
  public boolean isBehind(@NotNull CommitRef3 local, @NotNull CommitRef3 remote)
    throws Cancellation {
    // Agreeing lets the local branch overwrite the remote one; the text warns the user to
    // investigate first when unsure which side is newer.
    boolean demand = MessageDialogs.askQuestion("sgFlowBranchDivergedHandlerReplaceRemote", myParentId,
        "Should branch '" + local.getDisplayName() + "' replace remote branch '" + remote.getDisplayName() + "'?",
        "The local branch '" + local.getDisplayName() + "' seems to contain more recent but rewritten commits of remote branch '" + remote.getDisplayName() + "'."
            + "\n\nIf you are not sure whether the local branch is actually more recent than the remote branch, you should better cancel this operation and investigate local and remote changes in more detail.",
        "Replace", false, myShellScope
    );

    if (!demand) throw new Cancellation();

    return true;
  }

  @Override
  public boolean isDiverged(@NotNull CommitRef3 local, @NotNull CommitRef3 remote)
    throws Cancellation {
    // Agreeing resets local to remote, the reverse of the replacement asked about in isBehind.
    boolean demand = MessageDialogs.askQuestion("sgFlowBranchDivergedHandlerResetToRemote", myParentId,
        "Should branch '" + local.getDisplayName() + "' be reset to remote branch '" + remote.getDisplayName() + "'?",
        "The remote branch '" + remote.getDisplayName() + "' seems to contain more recent but rewritten commits of local branch '" + local.getDisplayName() + "'."
            + "\n\nIf you are not sure whether the remote branch is actually more recent than the local branch, you should better cancel this operation and investigate local and remote changes in more detail.",
        "Reset", false, myShellScope
    );

    if (!demand) throw new Cancellation();

    return true;
  }
}
