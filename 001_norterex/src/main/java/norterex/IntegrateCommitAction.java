/*
 * Runs the integration step of a pull request once the user has confirmed the integrate dialog.
 * performReview first runs the operation's integration plan against the client, which checks out
 * the local target branch and may fast-forward it. It then reads the user's choices from the
 * dialog, picks a merge mode, and hands everything to ReviewNotesService.mergePullRequest together
 * with the source, target and remote that the operation captured earlier.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IntegrateCommitAction extends AbstractReviewAction
{


  final IntegrateCommitOperation operation;


  IntegrateCommitAction(
    IntegrateCommitOperation operation,
    RepoPaths repoPaths,
    ShellScope shellScope)
  {
    super(repoPaths, shellScope);
    this.operation = operation;
  }


  @Override
  protected void performReview(
    @NotNull RepositoryClient client, @NotNull PersonIdent2 user, @NotNull CommandOutputSink progressOut,
    @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressSink, @NotNull Flag cancelFlag,
    @NotNull ShellScope shellScope)
    throws GitException
  {
    final OutputListener errorOut = progressOut.getMonitor();

    // The plan runs before any dialog choices are read, so the merge always starts from the target
    // branch the plan prepared.
    operation.integrationPlan.run(errorOut, client, cancelFlag);

    final boolean rebaseChosen = operation.reviewRequest.isRebaseChosen();
    final boolean squashChosen = operation.reviewRequest.isSquashChosen();
    // Rebase takes precedence over squash, and squash over merge; for example, if both rebase and
    // squash are chosen, the mode is REBASE.
    final MergeMode mergeMode = rebaseChosen ? MergeMode.REBASE : squashChosen ? MergeMode.SQUASH : MergeMode.MERGE;
    final String commitMessage
      = mergeMode == MergeMode.SQUASH ? operation.reviewRequest.getCommitMessage() : null;
    final boolean pushChosen = operation.reviewRequest.isPushChosen();
    final boolean deleteBranchChosen = operation.reviewRequest.isDeleteBranchChosen();

    final ReviewNotesService pullRequestService
      = new ReviewNotesService(client);

    pullRequestService.mergePullRequest(
      operation.owner.pullRequest,
      user,
      mergeMode,
      commitMessage,
      operation.sourceBranch,
      operation.targetBranch,
      pushChosen,
      operation.reviewRemote,
      deleteBranchChosen,
      client, errorOut, progressSink);
  }
}
