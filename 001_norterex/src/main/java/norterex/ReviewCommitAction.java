/*
 * Stores the edits from a pull request edit page. performReview reads the description and
 * reviewers that the page stored when the user accepted it, then writes them with the current user
 * through ReviewNotesService.updateReview for the task's pull request.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class ReviewCommitAction extends AbstractReviewAction
{


  final EditPullRequestTask review;


  ReviewCommitAction(
    EditPullRequestTask review,
    RepoPaths repoPaths, ShellScope shellScope)
  {
    super(repoPaths, shellScope);
    this.review = review;
  }


  @Override
  protected void performReview(
    @NotNull RepositoryClient client, @NotNull PersonIdent2 user, @NotNull CommandOutputSink progressOut,
    @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressSink, @NotNull Flag cancelFlag,
    @NotNull ShellScope shellScope)
    throws GitException
  {
    // These values are set by the page's hasChildShells; before that step the description is null
    // and the reviewer list is empty.
    final List reviewers = review.page.getReviewers();
    final String description = review.page.getDescription();
    ReviewNotesService pullRequestService = new ReviewNotesService(client);
    pullRequestService.updateReview(
      review.action.pullRequest, description, reviewers, user);
  }
}
