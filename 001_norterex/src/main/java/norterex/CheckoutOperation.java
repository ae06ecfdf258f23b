/*
 * Queued operation that checks out a commit, a branch or a newly created local branch in one
 * repository, asking first when .gitmodules differs between HEAD and the target. The constructor
 * unpacks a CheckoutRequest into fields, and runOnRepository passes them to performCheckout. That
 * method may create the branch and configure tracking, then runs a CheckoutActionJob through the
 * submodule updater or directly, and finally reports a repository change. The post-checkout hook,
 * if any, runs after a checkout that did not throw and supplies the returned task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Operation for checking out a commit or branch.
 */
public final class CheckoutOperation extends SingleRepositoryOperation
{
  /**
   * Attaches an output context from OutputPatterns.forRefs for checkout, built with the given
   * option store.
   */
  public static OperationName createOperationName (@NotNull String actionName,
                                                            @NotNull OptionStore options)
  {
    OperationName result = new OperationName (actionName);
    result.setContext (OutputPatterns.forRefs ("checkout", options));
    return result;
  }

  public static boolean shouldConfirmSubmodules (@NotNull NamedRef2 target,
                                                 @NotNull Repository6 repo,
                                                 @NotNull ShellScope context) throws GitException
  {
    // A null answer means no question was needed and counts as true; only an explicit decline
    // gives false.
    Boolean actual = confirmSubmoduleChange (target, repo, context);
    return !Boolean.FALSE.equals (actual);
  }

  public static void performCheckout (
      @NotNull NamedRef2 target,
      boolean overwriteLocalBranch,
      @Nullable CommitRef3 commitRef,
      boolean detachedHead,
      @Nullable Sha1Digest commit,
      TaskContext changeSide,
      @NotNull RepositoryClient repositoryOptions,
      CommandOutputSink context,
      RepositoryChangeListener listener,
      String actionName,
      @Nullable GlobalStashSettingsProvider commitTarget,
      @Nullable OperationHost progressListener,
      @Nullable ExecutorProvider notificationSink,
      @NotNull ChangeChecker checkoutOptions,
      ProgressSink monitor,
      Flag monitor2,
      @NotNull ShellScope context2) throws GitException
  {
    // A tracking commit is accepted only with a CommitRef3 target.
    Assert.check ((commit == null) || (target instanceof CommitRef3));

    boolean allowFastForwardFallback;

    // The submodule question is asked only when hasLocalChanges reports true. Its answer sets the
    // fallback: false cancels, true enables the overwrite retry in CheckoutActionJob, and null
    // leaves it off.
    if (checkoutOptions.hasLocalChanges ())
    {
      Boolean result = confirmSubmoduleChange (target, repositoryOptions.openRepository (), context2);
      if (Boolean.FALSE.equals (result))
      {
        // Cancelling here aborts before any branch is created or any checkout runs.
        throw new Cancellation ();
      }
      allowFastForwardFallback = Boolean.TRUE.equals (result);
    }
    else
    {
      allowFastForwardFallback = false;
    }

    OutputListener workingTreeState = context.getMonitor ();

    NamedRef2 targetBranch;
    if (commitRef != null)
    {
      // The new local branch must be a branch ref; it is created at target, and the
      // overwriteLocalBranch flag from the request's isNewBranch goes to the branch command.
      Assert.check (commitRef.isBranch ());

      repositoryOptions.createBranchCommand ().create (commitRef, target, overwriteLocalBranch, workingTreeState);
      if (target instanceof CommitRef3)
      {
        // Tracking is configured only for a CommitRef3 target; the target itself is passed as
        // upstream only when detachedHead is set, otherwise null.
        RemoteConfig.configureTracking (commitRef, (detachedHead ? (CommitRef3) target : null), workingTreeState, repositoryOptions);
      }

      // The job checks out the new branch, not the original target.
      targetBranch = commitRef;
    }
    else
    {
      targetBranch = target;
    }

    OperationStep operation = new CheckoutActionJob (
        targetBranch,
        allowFastForwardFallback,
        commit,
        actionName,
        workingTreeState,
        commitTarget,
        context2);

    // With a progress listener, the job runs inside SubmodulesUpdater with updating switched on;
    // otherwise it runs directly without it.
    if (progressListener != null)
    {
      SubmodulesUpdater.runUpdate (operation, OnOffAlways.on, repositoryOptions, progressListener,
                                   notificationSink, context, listener, monitor, monitor2);
    }
    else
    {
      operation.run (repositoryOptions, context, listener, monitor, monitor2);
    }

    // Listeners get a change of type INFINITY for the checked-out side once the job returns
    // without an exception.
    listener.notifyChanged (changeSide, ChangeType.INFINITY, false);
  }

  public CheckoutOperation (
      @NotNull RepoPaths side,
      @NotNull CheckoutRequest checkoutState,
      @NotNull GlobalStashSettingsProvider commitTarget,
      @NotNull OperationHost progressListener,
      @NotNull ExecutorProvider notificationSink,
      @NotNull ChangeChecker checkoutOptions,
      @NotNull ShellScope context)
  {
    this (side, checkoutState, commitTarget, progressListener, notificationSink, checkoutOptions, context, null);
  }

  public CheckoutOperation (
      @NotNull RepoPaths side,
      @NotNull CheckoutRequest checkoutState,
      @NotNull GlobalStashSettingsProvider commitTarget,
      @NotNull OperationHost progressListener,
      @NotNull ExecutorProvider notificationSink,
      @NotNull ChangeChecker checkoutOptions,
      @NotNull ShellScope context,
      @Nullable PostCheckoutHook postCheckoutCallback)
  {
    super (side);

    this.progressListener = progressListener;
    this.notificationSink = notificationSink;

    // The request maps as follows: getRepository becomes the checkout target, getBranch the branch
    // to create, isNewBranch overwriteLocalBranch, isForced detachedHead, and getCommit the
    // tracking commit given to the job.
    this.commitId = checkoutState.getRepository ();
    this.commitRef = checkoutState.getBranch ();
    this.overwriteLocalBranch = checkoutState.isNewBranch ();

    this.detachedHead = checkoutState.isForced ();

    this.checkoutMode = checkoutState.getCommit ();
    this.commitTarget = commitTarget;
    this.checkoutOptions = checkoutOptions;
    this.checkoutContext = context;
    this.postCheckoutHook = postCheckoutCallback;
  }

  @Override
  @Nullable
  protected EdtTask runOnRepository (@NotNull TaskContext changeSide,
                                            @NotNull RepositoryClient repositoryOptions,
                                            @NotNull CommandOutputSink context,
                                            @NotNull RepositoryChangeListener listener,
                                            @NotNull ProgressSink monitor,
                                            @NotNull Flag monitor2) throws GitException
  {
    LOG.debug ("Checkout " + changeSide + " (commitId=" + commitId + ";overwriteLocalBranch=" + overwriteLocalBranch + ")");
    performCheckout (
                     commitId,
                     overwriteLocalBranch,
                     commitRef,
                     detachedHead,
                     checkoutMode,
                     changeSide,
                     repositoryOptions,
                     context,
                     listener,
                     "Check Out",
                     commitTarget,
                     progressListener,
                     notificationSink,
                     checkoutOptions,
                     monitor,
                     monitor2,
                     checkoutContext);

    // The hook runs only after performCheckout returned normally, and it receives the original
    // target, not the created branch.
    return postCheckoutHook != null ? postCheckoutHook.postCheckout (commitId, repositoryOptions) : null;
  }

  @Nullable
  private static Boolean confirmSubmoduleChange (@NotNull NamedRef2 target,
                                                 @NotNull Repository6 repo,
                                                 @NotNull ShellScope context) throws GitException
  {
    // null means no prompt: either .gitmodules is unchanged or submodule recursion is not enabled
    // in the repository config.
    if (!hasSubmoduleChange (target, repo))
    {
      return null;
    }

    GitConfig config = GitConfig.forRepository (repo);
    if (!(config.isEnabled (ConfigKey.SUBMODULE_RECURSE)))
    {
      return null;
    }

    // Branch targets are named as branch 'name' and other targets as commit name, using the short
    // name.
    String qualifiedName = target instanceof CommitRef3
                           ? "branch '" + target.getShortName () + "'"
                           : "commit " + target.getShortName ();

    return MessageDialogs.askWithStyle (
        MessageDialog.warningType,
        "sgCheckoutSubmoduleChangeConfirm",
        "Confirm Checkout",
        "Do you want to check out " + qualifiedName + "?",
        "The target branch has a different submodules configuration (.gitmodules). If you were expecting this change, " +
        "you can proceed as usual.\n\n" +
        "Otherwise, be aware that significant changes to your submodule configuration " +
        "can lead to complex working tree states. This may also result in *overwriting* " +
        "ignored or even untracked files!\n\n" +
        "In some cases, it might be simpler and safer to perform a fresh clone of the target branch.",
        "Checkout",
        false,
        context);
  }

  private static boolean hasSubmoduleChange (@NotNull NamedRef2 target, @NotNull Repository6 repo) throws GitException
  {
    // Without a HEAD commit there is nothing to compare, so no change is reported.
    Sha1Digest head = repo.getHeadCommit ();
    if (head == null)
    {
      return false;
    }

    // requireCommit resolves the target to a commit, and .gitmodules is then compared between that
    // commit and HEAD.
    Sha1Digest targetCommit = repo.requireCommit (target);
    return CommitDiffWalker.hasChange (FsPath.fromPath (".gitmodules"), targetCommit, head, repo);
  }

  private final NamedRef2 commitId;
  private final CommitRef3 commitRef;
  private final boolean overwriteLocalBranch;
  private final boolean detachedHead;
  private final Sha1Digest checkoutMode;
  private final ChangeChecker checkoutOptions;
  private final ShellScope checkoutContext;
  private final GlobalStashSettingsProvider commitTarget;

  private final OperationHost progressListener;
  private final ExecutorProvider notificationSink;
  private final PostCheckoutHook postCheckoutHook;
}
