/*
 * Repository task that checks out a branch, turning a remote-tracking ref into a local branch
 * first. It prefers a local branch that already resolves to the remote ref; otherwise it plans a
 * new local branch, numbering the name when a same-named tracking branch exists. A temp-branch
 * cleanup is captured before the checkout and applied after it, and the optional hook's task is
 * returned. isEnabled reports whether this task decided to create a local branch.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks out a branch.
 */
final class CheckoutBranch extends AbstractModeView
  implements Switchable
{
  private final CommitRef3 branch;
  private final OperationHost commitCache;
  private final ExecutorProvider statusCache;
  private final ChangeChecker progressSink;
  private final @Nullable PostCheckoutHook postCheckoutHook;
  private final ShellScope progressMonitor;
  private boolean branchCreated;

  public CheckoutBranch(RepositoryInfo handle,
                        CommitRef3 branch,
                        @NotNull OperationHost commitCache,
                        @NotNull ExecutorProvider statusCache,
                        @NotNull ChangeChecker progressSink,
                        @Nullable PostCheckoutHook postCheckoutHook,
                        @NotNull ShellScope progressMonitor)
  {
    super(handle);
    this.branch = branch;
    this.commitCache = commitCache;
    this.statusCache = statusCache;
    this.progressSink = progressSink;
    this.postCheckoutHook = postCheckoutHook;
    this.progressMonitor = progressMonitor;
  }

  @Override
  public boolean isEnabled()
  {
    // Becomes true only when runOnRepository plans a new local branch; setEnabled below changes
    // nothing and returns false.
    return branchCreated;
  }

  @Override
  public boolean setEnabled(boolean enabled)
  {
    return false;
  }

  @Override
  protected @Nullable EdtTask runOnRepository(@NotNull TaskContext context,
                                              @NotNull RepositoryClient client,
                                              @NotNull CommandOutputSink output,
                                              @NotNull RepositoryChangeListener listener,
                                              @NotNull ProgressSink sink,
                                              @NotNull Flag flag)
    throws GitException
  {
    LOG.debug("Check out branch " + context + " (branch=" + branch + ")");

    final RepoContext4 data = RepoContext4.open(client.openRepository().getHandle(), true);

    CommitRef3 localBranch = null;

    CommitRef3 checkoutRef = branch;
    if (branch.hasRemote())
    {
      Set<CommitRef3> refs = data.getRefs();
      // Every local branch whose resolved ref equals the remote ref replaces the previous match,
      // so with several such branches the last one met in the set's iteration wins.
      for (CommitRef3 ref : refs)
      {
        if (ref.isBranch() && Objects.equals(data.resolveRef(ref), branch))
        {
          LOG.debug("Remote branch " + branch + " is tracked by " + ref + "; checking out this branch instead.");
          // The remote branch is already tracked by another local branch, let's check out this one.
          checkoutRef = ref;
        }
      }

      if (!checkoutRef.isBranch())
      {
        localBranch = CommitRef3.toBranchFromRef(checkoutRef);
        if (refs.contains(localBranch))
        {
          CommitRef3 localBranchRef = data.resolveRef(localBranch);
          // The same-named local branch resolves to a ref that maps back to that name, so a
          // numbered variant is used: with 'master' taken, 'master-2', then 'master-3', and so on
          // until a name absent from refs. Any other resolution is treated as an unrelated branch
          // and fails.
          if (localBranchRef != null && localBranch.equals(CommitRef3.toBranchFromRef(localBranchRef)))
          {
            // Find a unique name, e.g. 'master', 'master-2'
            int index = 2;
            final String fullName = localBranch.getFullName();
            while (true)
            {
              localBranch = CommitRef3.fromName(fullName + "-" + index);
              if (!refs.contains(localBranch))
              {
                // Found unique name
                break;
              }
              index++;
            }
          }
          else
          {
            throw new GitException("Can't checkout branch '" + checkoutRef.getNameWithoutRemote() + "'",
                                   "You are trying to check out remote branch '" + checkoutRef.getNameWithoutRemote()
                                   + "', but there already exists an unrelated local branch with the same name.");
          }
        }

        branchCreated = true;
      }
    }
    else
    {
      // A non-remote ref must be a local branch; otherwise the task fails before anything is
      // changed.
      if (!checkoutRef.isBranch())
      {
        throw new GitException("Can't checkout ref '" + checkoutRef.getDisplayName() + "'");
      }
    }

    // Created before the checkout so it sees the branch that is current before the switch; the
    // deletion waits until afterwards, since Git does not delete the branch that is checked out.
    TempBranchCleanup cleanup = TempBranchCleanup.createFor(client);

    CheckoutOperation.performCheckout(checkoutRef, false,
                                  localBranch,
                                  true,
                                  null,
                                  context,
                                  client,
                                  output, listener, "Checkout", null,
                                  commitCache,
                                  statusCache,
                                  progressSink,
                                  sink,
                                  flag,
                                  progressMonitor);

    cleanup.deleteTempBranch(output.getMonitor());

    return postCheckoutHook != null ? postCheckoutHook.postCheckout(checkoutRef, client) : null;
  }
}
