/*
 * Prepares and starts the integration of a pull request. execute registers a status source that
 * opens a repository client and picks a review remote. It then resolves which source ref to
 * integrate and builds an IntegrationPlan for the target branch, checking branch existence,
 * tracking and ancestry and asking the user questions along the way. The values it computes are
 * captured by a UI callback. That callback shows PullRequestIntegrateDialog with an
 * IntegrateCommitOperation, and later IntegrateCommitAction runs the plan. Any GitException or
 * Cancellation thrown while resolving stops the work before the dialog appears.
 */
package norterex;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class IntegratePullRequestAction extends Action
{


  final ReviewPullRequest pullRequest;
  final RepositoryInfo integrationTarget;
  final ActionContext2 sessionRunner;

  private final ActionOptions gitRunner;
  private final ReviewProjectContext reviewRemoteRegistry;
  private final ObjectHolder progressMonitor;


  public IntegratePullRequestAction(
    @NotNull ReviewPullRequest pullRequest,
    @NotNull RepositoryInfo integrationTarget,
    @NotNull ActionContext2 sessionRunner,
    @NotNull ActionOptions gitRunner,
    @NotNull ReviewProjectContext reviewRemoteRegistry,
    @NotNull ObjectHolder progressMonitor)
  {
    super();
    this.pullRequest = pullRequest;
    this.integrationTarget = integrationTarget;
    this.sessionRunner = sessionRunner;
    this.gitRunner = gitRunner;
    this.reviewRemoteRegistry = reviewRemoteRegistry;
    this.progressMonitor = progressMonitor;

    setText(UiStrings.ellipsize("Integrate"));
  }


  @Override
  protected void execute()
  {
    // The status source does its repository work first and returns a UI callback; only values held
    // in the final locals below outlive the client.
    sessionRunner.getCommandContext().setStatusSource(
      (context, messageOut, cancelFlag, shellScope) ->
      {
        final IntegrationType rebaseMode;
        final Textual reviewRemote;
        final CommitRef3 integrationSource;
        final IntegrationPlan integrationPlan;
        final String rebaseWarning;
        final boolean hasReviewRemotes;

        final CommitRef3 targetBranch = pullRequest.getTarget();

        // The client is closed when this block ends, so the plan returned below receives its own
        // client when it runs later instead of using this one.
        try (RepositoryClient client = context.createClientEnvironment(integrationTarget))
        {
          final CommitRefs refOut = new ClientSession(client).getCommitRefs();
          reviewRemote = selectReviewRemote(
            pullRequest.getHead(), targetBranch, refOut,
            client.openRepository(), shellScope);

          // The Pair holds the ref to integrate as first (a CommitRef3) and the plan as second (an
          // IntegrationPlan), as both return paths of resolveIntegrationPlan build it.
          Pair integrationPlans = resolveIntegrationPlan(
            pullRequest.getHead(), targetBranch, reviewRemote,
            client, cancelFlag, shellScope);
          integrationSource = (CommitRef3) integrationPlans.first;
          integrationPlan = (IntegrationPlan) integrationPlans.second;
          // The rebase mode comes from the repository config for the chosen source and target, and
          // it sets the dialog's initial rebase choice.
          rebaseMode = GitConfig
            .forPath(
              integrationTarget.getRootPath(),
              client.getGitExecutable().getRepositoryConfig())
            .getRebaseMode(integrationSource, targetBranch);

          rebaseWarning = RebaseHelper.checkRebasable(
            integrationSource, targetBranch, client, null,
            sessionRunner.getChangeFilter(),
            cancelFlag);

          // This is the same ref set that selectReviewRemote examines, so this flag is false
          // exactly when that method returned null.
          hasReviewRemotes = refOut.getRefs().size() > 0;
        }

        return uiScope ->
        {// show integrate dialog
          final PullRequestIntegrateDialog reviewRequest = new PullRequestIntegrateDialog(
            pullRequest, progressMonitor, hasReviewRemotes, rebaseWarning,
            rebaseMode == IntegrationType.REBASE, sessionRunner, gitRunner,
            reviewRemoteRegistry.getRepository(), uiScope,
            integrationTarget);

          final IntegrateCommitOperation integrateCommitOperation
            = new IntegrateCommitOperation(
            this, uiScope, integrationPlan, reviewRequest,
            integrationSource, targetBranch, reviewRemote);

          // The dialog receives the operation, which bundles the plan and refs so the integration
          // can run after the user confirms.
          reviewRequest.show(integrateCommitOperation);
        };
      });
  }


  /**
   * Resolves the ref to integrate and a plan that prepares the target branch. With no review
   * remote, both local branches must exist and the plan only checks out the target. With a remote,
   * the remote source must exist, and so must the remote target. A local source that is present
   * must pass the isRenamed check against the remote source. The local target is created or
   * fast-forwarded as the user decides. A declined question throws Cancellation.
   */
  @NotNull
  private Pair resolveIntegrationPlan(
    @NotNull CommitRef3 localSourceBranch,
    @NotNull CommitRef3 localTargetBranch,
    @Nullable Textual reviewRemote,
    @NotNull RepositoryClient client,
    @NotNull Flag cancelFlag,
    @NotNull ShellScope shellScope)
    throws GitException
  {
    final Repository6 repository = client.openRepository();

    // Local-only review: no remote refs are consulted, and the source is integrated as given.
    if (reviewRemote == null)
    {
      // local only review
      final Sha1Digest localSourceHead = repository.resolveCommit(localSourceBranch);
      if (localSourceHead == null)
      {
        throw new GitException(
          "Source branch '" + localSourceBranch.getDisplayName() + "' does not exist." ,
          "The Pull Request refers to an invalid source branch.");
      }

      final Sha1Digest localTargetHead = repository.resolveCommit(localTargetBranch);
      if (localTargetHead == null)
      {
        throw new GitException(
          "Target branch '" + localTargetBranch.getDisplayName() + "' does not exist." ,
          "The Pull Request refers to an invalid target branch.");
      }

      final IntegrationPlan integrationPlan = (messageOut, integrationClient, integrationFlag)
        -> checkoutBranch(localTargetBranch, messageOut, integrationClient);
      return new Pair(localSourceBranch, integrationPlan);
    }

    final CommitRef3 remoteSourceBranch = CommitRef3.remoteTrackingRef(
      reviewRemote, localSourceBranch);

    final CommitRef3 upstreamRef = RemoteConfig.findUpstreamRef(localSourceBranch, client);
    // A local source with no upstream is accepted; only an upstream that differs from the
    // remote-tracking source ref is rejected.
    if (upstreamRef != null && !Objects.equals(upstreamRef, remoteSourceBranch))
    {
      throw new GitException(
        "Local source branch '" + localSourceBranch.getDisplayName() + "' does not track '"
          + remoteSourceBranch.getDisplayName() + "'." ,
        "The local branch '" + localSourceBranch.getDisplayName()
          + "' must be tracking '" + remoteSourceBranch.getDisplayName()
          + "' in order to integrate the Pull Request.");
    }

    final Sha1Digest remoteSourceHead = repository.resolveCommit(remoteSourceBranch);
    if (remoteSourceHead == null)
    {
      throw new GitException(
        "Remote source branch '" + remoteSourceBranch.getDisplayName() + "' does not exist.",
        "Try to fetch from remote '" + reviewRemote.toText()
          + "' before. If the branch still won't show up, the Pull Request might be obsolete.");
    }

    final Sha1Digest localSourceHead = repository.resolveCommit(localSourceBranch);
    final CommitRef3 integrationSource;
    // When no local source branch exists, the remote-tracking ref is integrated directly.
    if (localSourceHead == null)
    {
      // local source branch does not exist
      integrationSource = remoteSourceBranch;
    }
    else
    {
      // local source branch exists

      final boolean isRenamed = RenamePathWalker.isRenamed(
        localSourceBranch, remoteSourceBranch, repository, cancelFlag);

      // When a local source exists, it is used only if isRenamed(local, remote) holds; otherwise
      // integration stops with an error.
      if (!isRenamed)
      {
        throw new GitException(
          "Local and remote source branches have diverged.",
          "Your local source branch '" + localSourceBranch.getDisplayName()
            + "' has diverged from remote source branch '" + remoteSourceBranch.getDisplayName()
            + "'.\n\nMost likely you will want to integrate the changes from the remote branch." +
            " However to be sure, go to the Log, check the content of both branches and" +
            " fix your local branch '" + localSourceBranch.getDisplayName()
            + "' to be an ancestor of the remote branch '" + remoteSourceBranch.getDisplayName() + "'.");
      }

      // integrate locally
      integrationSource = localSourceBranch;

    }

    // "check out" target
    final CommitRef3 remoteTargetBranch = CommitRef3.remoteTrackingRef(
      reviewRemote, localTargetBranch);

    Sha1Digest remoteTargetHead = repository.resolveCommit(remoteTargetBranch);
    if (remoteTargetHead == null)
    {
      throw new GitException(
        "Remote target branch '" + remoteTargetBranch.getDisplayName() + "' does not exist.",
        "Try to fetch from remote '" + reviewRemote.toText()
          + "' before. If the branch still won't show up, the Pull Request might be obsolete.");
    }

    Sha1Digest pullRequestTargetHead = pullRequest.getTargetHead();
    // The question is asked only when both the remote target and the local target fail the
    // isRenamed check against the target head recorded in the pull request; the user may still go
    // on.
    if (!RenamePathWalker.isRenamed(
      new DigestLabel(remoteTargetHead), new DigestLabel(pullRequestTargetHead),
      repository, cancelFlag)
      && !RenamePathWalker.isRenamed(
      localTargetBranch, new DigestLabel(pullRequestTargetHead),
      repository, cancelFlag))
    {
      final String msg310
        = "The Pull Request has been created for target commit '" + ObjectIds.abbreviate(pullRequestTargetHead)
        + "', however this commit is not reachable from '" + remoteTargetBranch.getDisplayName() + "'.\n\n"
        + "This may have different reasons:\n\n"
        + "- branch '" + remoteTargetBranch.getDisplayName()
        + "' is not up-to-date: try to fetch again before integrating the Pull Request\n\n"
        + "- branch '" + remoteTargetBranch.getDisplayName() + "' has been rebased" +
        " or reset since the pull request had been created: this may result in" +
        " (unexpected) conflicts when trying to integrate; maybe the Pull Request is obsolete already (but maybe it's fine as well)"
        ;

      boolean ok = MessageDialogs.askQuestion(
        "sgReviewPullRequestIntegrateOutdated" ,
        PullRequestActionNames.integratePullRequestLabel(),
        "Do you want to integrate with possibly outdated information?" ,
        msg310 ,
        "Integrate" ,
        false,
        shellScope);
      if (!ok)
      {
        throw new Cancellation();
      }
    }

    // When the local target is missing, the plan creates it from the remote target ref, using the
    // name without the remote, instead of checking out an existing branch. Declining throws
    // Cancellation.
    if (repository.resolveCommit(localTargetBranch) == null)
    {
      final boolean ok = MessageDialogs.askQuestion(
        "sgReviewPullRequestIntegrateCreateBranch" ,
        PullRequestActionNames.integratePullRequestLabel(),
        "Do you want to create branch '" + localTargetBranch.getDisplayName() + "'?",
        "To integrate the Pull Request, it's necessary to create target branch '"
          + localTargetBranch.getDisplayName() + "' from '" + remoteTargetBranch.getDisplayName() + "'." ,
        "Create Branch",
        false,
        shellScope);
      if (ok)
      {
        final IntegrationPlan integrationPlan = (messageOut, integrationClient, integrationFlag) ->
        {
          integrationClient.createGitCheckoutCommand().checkout(
            remoteTargetBranch, localTargetBranch.getNameWithoutRemote(),
            false, false, false,
            messageOut, ProgressSink.NONE);
        };
        return new Pair(integrationSource, integrationPlan);
      }

      throw new Cancellation();
    }

    boolean doLocalFastForward = false;
    // When the local target passes the isRenamed check against the remote target, no question is
    // asked and no fast-forward happens.
    if (!RenamePathWalker.isRenamed(
      localTargetBranch, remoteTargetBranch,
      repository, cancelFlag))
    {
      if (RenamePathWalker.isRenamed(
        remoteTargetBranch, localTargetBranch,
        repository, cancelFlag))
      {

        // local is ancestor of remote, local must be fast-forwarded to remote
        final int answer = MessageDialogs.showForResult(
          "sgReviewPullRequestIntegrateFastForwardBranch" ,
          PullRequestActionNames.integratePullRequestLabel(),
          "Do you want to fast-forward branch '" + localTargetBranch.getDisplayName()
            + "' to '" + remoteTargetBranch.getDisplayName() + "'?",
          "The Pull Request refers to the remote target '" + remoteTargetBranch.getDisplayName()
            + "'. It's recommended to fast-forward merge your local '" + localTargetBranch.getDisplayName()
            + "' branch, so the integrated result is what the Pull Request's author has intended.",
          "Fast-forward Merge",
          "Keep as is",
          true, true,
          shellScope);
        // A result of -1 cancels; only a result of 8 turns the fast-forward on, and any other
        // value keeps the local branch as is.
        if (answer == -1)
        {
          throw new Cancellation();
        }

        doLocalFastForward = answer == 8;
      }
      else
      {
        // This is reached when neither direction of the isRenamed check holds between the local
        // and remote target.
        throw new GitException(
          "Local target branch '" + localTargetBranch.getDisplayName()
            + "' has diverged from remote target branch '" + remoteTargetBranch.getDisplayName() + "'.",
          "To integrate the Pull Request you have to first make sure that the local branch '"
            + localTargetBranch.getDisplayName()
            + "' is ahead of '" + remoteTargetBranch.getDisplayName() + "', either by merging, " +
            "rebasing or resetting.");
      }
    }

    // A final copy is needed because the lambda below can only capture effectively final locals.
    final boolean fastForward = doLocalFastForward;
    final IntegrationPlan integrationPlan = (messageOut, integrationClient, integrationFlag)
      ->
    {
      checkoutBranch(localTargetBranch, messageOut, integrationClient);
      if (fastForward)
      {
        integrationClient.createMergeCommand().fastForward(remoteTargetBranch, messageOut);
      }
    };
    return new Pair(integrationSource, integrationPlan);
  }


  /**
   * Checks out the given local branch, and does nothing if it is already the current branch. Null
   * is passed for the name argument, so the existing branch is checked out rather than a new one.
   */
  private static void checkoutBranch(
    @NotNull final CommitRef3 localTargetBranch, @NotNull final OutputListener messageOut,
    @NotNull RepositoryClient integrationClient)
    throws GitException
  {
    final Repository6 repo = integrationClient.openRepository();
    final CommitRef3 headRef = repo.getCurrentBranch();
    if (Objects.equals(localTargetBranch, headRef))
    {
      return;
    }

    integrationClient.createGitCheckoutCommand().checkout(
      localTargetBranch, null,
      false, false, false,
      messageOut, ProgressSink.NONE);
  }


  /**
   * Picks the review remote. With none, it returns null, which means a local-only review. With
   * exactly one, that remote is returned without checking branches. With several, only remotes
   * that have remote-tracking refs for both source and target are kept. For example, if remotes a
   * and b exist and only a has both refs, a is returned. With none left it throws. With two or
   * more left, the user chooses, and closing the chooser throws Cancellation.
   */
  @Nullable
  private static Textual selectReviewRemote(
    @NotNull final CommitRef3 sourceBranch, @NotNull final CommitRef3 targetBranch,
    @NotNull final CommitRefs refOut, @NotNull final Repository6 repository,
    @NotNull ShellScope shellScope)
    throws GitException
  {
    final Set reviewRemotes = refOut.getRefs();
    if (reviewRemotes.isEmpty())
    {
      return null;
    }
    if (reviewRemotes.size() == 1)
    {
      return (Textual) reviewRemotes.iterator().next();
    }

    final Set remoteBranches = new HashSet(RefList.getRemoteBranches(repository));
    final Set applicableRemotes = new HashSet<>();

    for (Textual reviewRemote : (Set<Textual>) reviewRemotes)
    {
      if (remoteBranches.contains(CommitRef3.remoteTrackingRef(reviewRemote, sourceBranch))
        && remoteBranches.contains(CommitRef3.remoteTrackingRef(reviewRemote, targetBranch)))
      {

        applicableRemotes.add(reviewRemote);
      }
    }

    if (applicableRemotes.isEmpty())
    {
      throw new GitException(
        "No applicable review-remote." ,
        "There is no review-remote which contains source branch '"
          + sourceBranch.getDisplayName() + "' as well as target branch '"
          + targetBranch.getDisplayName() + "'.");

    }

    if (applicableRemotes.size() == 1)
    {
      return (Textual) applicableRemotes.iterator().next();
    }

    // The selection page is created through BlockingLoader.getResult, and a null result is treated
    // as the user cancelling.
    RemoteSelectPage page = (RemoteSelectPage) BlockingLoader.getResult(() ->
      new RemoteSelectPage(
        applicableRemotes,
        PullRequestActionNames.integratePullRequestLabel(),
        "Select the remote for which to integrate the Pull Request",
        "There are multiple remotes which contain source as well as target branch.",
        shellScope));
    if (page == null)
    {
      throw new Cancellation();
    }
    return page.getSelectedRemote();
  }
}
