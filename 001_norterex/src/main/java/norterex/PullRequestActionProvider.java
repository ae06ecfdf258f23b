/*
 * Adds actions to the navigator for a single selected tree item, choosing them by the item's type.
 * A closed pull request gets a reopen action. An open one gets integrate, assign, review, edit and
 * close actions. A review comment gets a delete action, and the pull request list node gets the
 * registered show-closed action. One ObjectHolder is shared by every integrate action this
 * provider creates.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import com.miratra.norterex.ActionIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestActionProvider
{
  private final @NotNull ObjectHolder actionCache = new ObjectHolder();

  private final @NotNull ActionContext2 repositorySource;
  private final @NotNull ActionOptions reviewStore;
  private final @NotNull ReviewProjectContext actionOptions;


  public PullRequestActionProvider(
    @NotNull ActionContext2 repositorySource,
    @NotNull ActionOptions reviewStore,
    @NotNull ReviewProjectContext actionOptions)
  {
    this.repositorySource = repositorySource;
    this.reviewStore = reviewStore;
    this.actionOptions = actionOptions;
  }


  public void addActions(
    @Nullable List selectedItems,
    @NotNull TreeNavigator navigator,
    @NotNull RepositoryInfo repository,
    @NotNull ActionRegistry actionRegistry)
  {
    // No actions are offered for an empty selection or a multi-selection; for example, two
    // selected items return at once.
    if (selectedItems == null || selectedItems.size() != 1)
    {
      return;
    }

    // Every selected element must be a ColumnRendererFactory, because the cast comes before the
    // instanceof checks.
    ColumnRendererFactory item = (ColumnRendererFactory)selectedItems.getFirst();
    if (item instanceof PullRequestReviewItem)
    {
      ReviewPullRequest pullRequestInfo = ((PullRequestReviewItem)item).getPullRequest();
      if (!pullRequestInfo.isOpen())
      {
        navigator.select(new ReopenPullRequestAction(pullRequestInfo, repository, repositorySource));
      }
      else
      {
        // The shared actionCache goes only to the integrate action, so integrate actions from
        // different calls see the same holder.
        navigator.select(new IntegratePullRequestAction(pullRequestInfo, repository, repositorySource, reviewStore, actionOptions, actionCache));

        // Assign and review differ only in their label and description strings here; both get the
        // same pull request, repository and context.
        navigator.select(new PullRequestAction("Assign", "Assign Pull Request", pullRequestInfo, repository, repositorySource, actionOptions));
        navigator.select(new ReviewPullRequestJob("Review", "Review Pull Request", pullRequestInfo, repository, repositorySource, actionOptions));

        navigator.clearSelection();
        navigator.select(new EditPullRequestAction(pullRequestInfo, repository, repositorySource, actionOptions));
        navigator.clearSelection();
        navigator.select(new ClosePullRequestAction(pullRequestInfo, repository, repositorySource, actionOptions));

      }
    }
    else if (item instanceof ReviewEventRenderer)
    {
      ReviewNoteEntry reviewEvent = ((ReviewEventRenderer)item).getReview();
      // The delete action takes a list, which here always holds just the one selected comment.
      navigator.select(new DeleteCommentsAction(Collections.singletonList(reviewEvent), repository, repositorySource));
    }
    else if (item instanceof PullRequestsItem)
    {
      // The show-closed action is looked up by id in the registry; if it isn't registered, nothing
      // is added.
      Action closedAction = actionRegistry.findAction(ActionIds.reviewShowClosedPullRequests);
      if (closedAction != null)
      {
        navigator.select(closedAction);
      }
    }
  }
  //end class PullRequestActionProvider
}
