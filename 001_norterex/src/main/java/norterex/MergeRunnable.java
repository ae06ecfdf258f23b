/*
 * Acts on the create-pull-request dialog. It reads the chosen target, the split title and
 * description, and the reviewers, then passes the runner a task that opens a Bitbucket Server
 * session and creates the pull request from the given commit. The dialog values are read before
 * the runner call, so the lambda uses those captured values.
 */
package norterex;

import java.util.List;

/**
 * Helper class for PullRequestSync.
 */
class MergeRunnable extends OptionHandler2
{
  final CreatePullRequestDialog task;
  final ActionRunner callback;
  final CommitRef3 handler;
  final PullRequestSync creator;

  MergeRunnable( final PullRequestSync creator, final CreatePullRequestDialog task,
                        final ActionRunner callback, final CommitRef3 handler )
  {
    super();
    this.creator = creator;
    this.task = task;
    this.callback = callback;
    this.handler = handler;
  }

  @Override
  protected void resetCache()
  {
    PullRequestTarget target = this.task.getSelectedTarget();
    // The cast throws ClassCastException unless the target's repository is a
    // BitbucketServerRepositoryId.
    BitbucketServerRepositoryId targetId = (BitbucketServerRepositoryId) target.getRepository();
    // The pair's first and second values are passed in that order to createPullRequest.
    Pair<String, String> message = this.task.splitTitleDescription();
    final List reviewers = this.task.getReviewers();
    this.callback.run( targetId, message,
                       ( selection, remote, client, output, localListener, callbackListener, progress,
                         cancelFlag, defaultScope ) -> {
      // The session is opened for the repository the runner hands to the lambda, and uses the
      // creator's service locator. The request is still addressed to targetId.
      BitBucketPullRequestService service = (BitBucketPullRequestService) StashActionBase.createStashSession(
          true, creator.repository, selection, (BitbucketServerRepositoryId) remote, defaultScope ).first;
      service.createPullRequest( targetId, target.getBranch(), handler, message.first,
                                 message.second, reviewers );
    });
  }
}
