package norterex;

import org.jetbrains.annotations.NotNull;

final class CommitToggleAction extends BaseFileAction {
  private final CommentService handler;

  public CommitToggleAction(@NotNull final CommentService handler, @NotNull final CommitSelection6 commitSelection) {
    super(commitSelection);
    this.handler = handler;
    this.refreshState();
  }

  protected boolean canApply(@NotNull final CommitSelection6 commitSelection) {
    final Repository3 repository = commitSelection.getRepositoryOrNull();
    final RefNodeInfo commit = commitSelection.getRefNode(true);
    // Unavailable without both a repository and a selected commit, or when the handler says the
    // commit cannot be viewed.
    return repository == null || commit == null ? false :
           handler.canView(repository, Assertions.requireNotNull(commit.getCommitId()));
  }

  protected boolean isApplicable(@NotNull final CommitSelection6 commitSelection) {
    return canApply(commitSelection);
  }

  protected void applyAction(@NotNull final CommitSelection6 commitSelection) {
    final Repository3 repository = commitSelection.getRepository(false);
    final RefNodeInfo commit = Assertions.requireNotNull(commitSelection.getRefNode(true));
    // Runs only after canApply passed, so the selected commit is expected to be present.
    handler.canMark(repository, Assertions.requireNotNull(commit.getCommitId()));
  }

  @Override
  protected boolean doAccept(@NotNull final CommandAwareComponent component) {
    return canApply((CommitSelection6) component);
  }

  @Override
  protected boolean isAvailable(@NotNull final Object o) {
    return isApplicable((CommitSelection6) o);
  }

  @Override
  protected void execute(@NotNull final Object o) {
    applyAction((CommitSelection6) o);
  }
}
