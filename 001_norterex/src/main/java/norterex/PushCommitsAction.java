/*
 * Push-up-to action for a single selected commit. isApplicable asks PushUpToHandler whether a push
 * is allowed, given the commit's sync status, the force-push policy and whether the change filter
 * matches the head. perform then pushes to the repository's head ref through PushActions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PushCommitsAction extends BranchActionSet {
  public PushCommitsAction(@NotNull RevisionViewModel history) {
    super(PushStrings.getPushUpToName(), history);
  }

  @Override
  protected boolean isApplicable(@NotNull CommitSelection3 selection, RepoContext repoContext, @NotNull ActionContext actionContext) {
    final CommitNodeAdapter singleEntry = selection.getSingleEntry();
    if (singleEntry == null) {
      return false;
    }

    final RepositoryInfo repository = singleEntry.getRepository();
    final CommitRef3 head = repository.getHead();
    // A repository that is not valid or has no head can never be pushed.
    if (repository.getValidity() != ValidityStatus.VALID || head == null) {
      return false;
    }

    CommitSyncStatus syncStatus = singleEntry.getSyncStatus();
    // Whether the change filter matches the head ref affects which push action applies.
    final boolean isHead = actionContext.getExecutor().getChangeFilter().matchesRef(head, repository.getCredentials(), repository.getConfig());

    // The last argument is always false here, and any outcome other than inapplicable enables the
    // action.
    return PushUpToHandler.resolvePushAction(syncStatus, actionContext.getUiContext().getForcePushPolicy(), isHead, false) != PushOutcome.inapplicable;
  }

  @Override
  protected void perform(@NotNull CommitSelection3 selection, @NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
    // perform runs only after isApplicable has passed, so the single entry and the head are
    // required to be non-null.
    final HistoryEntry singleEntry = ((HistoryEntry)Assertions.requireNotNull(selection.getSingleEntry()));
    final RepositoryInfo targetRepo = singleEntry.getRepository();
    final CommitRef3 targetRef = Assertions.requireNotNull(targetRepo.getHead());
    final RefSnapshot currentRefs = repoContext.getCurrentHead();
    final Sha1Digest commitId = singleEntry.getCommitId();
    PushActions.pushTo(targetRef, commitId, targetRepo, currentRefs, actionContext, getErrorHandler());
  }
}
