/*
 * Operation step that checks out a ref inside a stash-on-demand wrapper, may retry the checkout
 * with overwrite, and then fast-forwards to a tracking commit. run hands a local
 * StashOperationRunner to StashOnDemand, which supplies the stash mode; the runner performs the
 * checkout and the optional merge.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CheckoutActionJob extends OperationStep
{
  CheckoutActionJob (
      NamedRef2 target,
      boolean allowFastForwardFallback,
      Sha1Digest trackingCommit,
      String checkoutLabel,
      OutputListener workingTreeState,
      GlobalStashSettingsProvider checkoutMode,
      ShellScope checkoutContext)
  {
    this.target = target;
    this.allowFastForwardFallback = allowFastForwardFallback;
    this.trackingCommit = trackingCommit;
    this.checkoutLabel = checkoutLabel;
    this.workingTreeState = workingTreeState;
    this.checkoutMode = checkoutMode;
    this.checkoutContext = checkoutContext;
  }

  @Override
  public boolean run (@NotNull RepositoryClient repositoryOptions,
                      @NotNull CommandOutputSink context,
                      @NotNull RepositoryChangeListener listener,
                      @NotNull ProgressSink monitor,
                      @NotNull Flag monitor2) throws GitException
  {
    // Fields are copied into locals for the local Operation class to capture.
    NamedRef2 target = this.target;
    boolean allowFastForwardFallback = this.allowFastForwardFallback;
    Sha1Digest trackingCommit = this.trackingCommit;

    class Operation implements StashOperationRunner
    {
      @Override
      public void runOperation (StashOperation mode, RepositoryClient repositoryOptions, OutputListener sink, ProgressSink monitor) throws GitException
      {
        // Files are overwritten only when the stash mode is yes.
        boolean overwriteFiles = mode == StashOperation.yes;

        try
        {
          repositoryOptions.createGitCheckoutCommand ().checkout (target, null, overwriteFiles, false, true, sink, monitor);
        }
        catch (GitException ex)
        {
          // Perform fallback if allowed
          if ((overwriteFiles) || (!allowFastForwardFallback)
              || (!repositoryOptions.createWorkTreeCommand ().isWorkingTreeClean (false, false, false)))
          {
            throw ex;
          }

          // Reached only when the first attempt did not overwrite, fallback is allowed and the
          // working tree is clean; the checkout is repeated with overwrite set. For example, a
          // stash mode other than yes, fallback allowed and a clean tree retries, while a dirty
          // tree rethrows the original exception.
          repositoryOptions.createGitCheckoutCommand ().checkout (target, null, true, false, true, sink, monitor);
        }

        // With a tracking commit, a fast-forward-only merge to that commit follows the checkout.
        if (trackingCommit != null)
        {
          repositoryOptions.createMergeCommand ().merge (new DigestLabel (trackingCommit), false,
                                                 MergeStrategy.FF_ONLY, null, sink);
        }
      }
    }

    StashOnDemand.create (checkoutLabel,
                          repositoryOptions,
                          workingTreeState,
                          true,
                          true,
                          monitor,
                          checkoutMode,
                          checkoutContext,
                          new Operation ()).execute ();

    // Always reports success; failures surface as exceptions.
    return true;
  }

  final NamedRef2 target;
  final boolean allowFastForwardFallback;
  final Sha1Digest trackingCommit;
  final String checkoutLabel;
  final OutputListener workingTreeState;
  final GlobalStashSettingsProvider checkoutMode;
  final ShellScope checkoutContext;
}
