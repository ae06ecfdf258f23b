package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Follows the locator of a repositories panel: added, moved or removed groups and repositories
 * rebuild the tree, renamed or changed ones repaint it. Events may come from any thread, so the
 * work is posted to the display thread.
 */
class RepoSelectionListener implements RepositoryEventListener {
  final RepoTreePanel owner;

  RepoSelectionListener(RepoTreePanel owner) {
    this.owner = owner;
  }

  @Override
  public void onRepositoryAdded(@NotNull NamedNode repository) {
    rebuild();
  }

  @Override
  public void onNodeMoved(@NotNull NamedNode node) {
    rebuild();
  }

  @Override
  public void onUpdated(@NotNull Set reposToUpdate, @NotNull List allRepositories, @NotNull Set reposToRemove) {
    rebuild();
  }

  @Override
  public void nodeChanged(@NotNull NamedNode node) {
    repaint();
  }

  @Override
  public void onRepositoryChanged(@NotNull Repository2 repository, boolean triggeredByClient) {
    repaint();
  }

  private void rebuild() {
    DisplayManager.asyncExec(() -> {
      // A panel without a control has no tree yet; a disposed one has none any more.
      if (owner.treeView == null || owner.isDisposed()) return;
      owner.refresh();
    });
  }

  private void repaint() {
    DisplayManager.asyncExec(() -> {
      if (owner.treeView == null || owner.isDisposed()) return;
      owner.reloadTree();
    });
  }
}
