/*
 * Applies a view mode. With a repository selected, it saves the mode for that repository's root
 * path, and otherwise it asks the navigator to create a target in that mode.
 */
package norterex;

public final class ShowViewModeWindowAction extends Action {
  private final ViewMode selectionMode;
  private final RevisionViewModel context;
  private final RepositoryStore refSelector;
  private final RepositoryOpenContext navigator;

  public ShowViewModeWindowAction(
      ViewMode selectionMode,
      RevisionViewModel context,
      RepositoryStore refSelector,
      RepositoryOpenContext navigator
  ) {
    this.selectionMode = selectionMode;
    this.context = context;
    this.refSelector = refSelector;
    this.navigator = navigator;
  }

  @Override
  protected void execute() {
    final RepoContext repoContext = context.getState();
    if (repoContext != null) {
      refSelector.save(repoContext.getRepository().getRootPath(), selectionMode);
    } else {
      // Without a repository context there is no root path to store the mode under, so a new
      // target is created instead.
      navigator.createTarget(selectionMode, false);
    }
  }
}
