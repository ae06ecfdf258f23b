/*
 * Menu action that acts on the commit selected in the log through a comment service. It is enabled
 * only when the selection has both a repository and a commit that the service's canView accepts.
 * Running it passes the same repository and commit id to canMark. The framework hooks cast their
 * argument to LogWindowSelection and forward.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CreateReviewCommentAction extends BaseFileAction {
  private final CommentService handler;

  public CreateReviewCommentAction(@NotNull final CommentService handler, @NotNull final LogWindowSelection commitSelection) {
    super(commitSelection);
    this.handler = handler;
    // Runs after the handler is assigned, because the enablement check calls the handler.
    this.refreshState();
  }

  protected boolean canApply(@NotNull final LogWindowSelection commitSelection) {
    final RepositoryInfo repository = commitSelection.getRepositoryOrNull();
    final RefNodeInfo commit = commitSelection.getRefNode(true);
    // A missing repository or commit disables the action before the commit id is demanded.
    return repository == null || commit == null ? false :
           handler.canView(repository, Assertions.requireNotNull(commit.getCommitId()));
  }

  protected boolean isApplicable(@NotNull final LogWindowSelection commitSelection) {
    return canApply(commitSelection);
  }

  protected void applyAction(@NotNull final LogWindowSelection commitSelection) {
    final RepositoryInfo repository = commitSelection.getRepository(false);
    // The enablement check ensures a commit is present, so requireNotNull should only fail if the
    // selection changed.
    final RefNodeInfo commit = Assertions.requireNotNull(commitSelection.getRefNode(true));
    handler.canMark(repository, Assertions.requireNotNull(commit.getCommitId()));
  }

  @Override
  protected boolean doAccept(@NotNull final CommandAwareComponent component) {
    return canApply((LogWindowSelection) component);
  }

  @Override
  protected boolean isAvailable(@NotNull final Object o) {
    return isApplicable((LogWindowSelection) o);
  }

  @Override
  protected void execute(@NotNull final Object o) {
    applyAction((LogWindowSelection) o);
  }
}
