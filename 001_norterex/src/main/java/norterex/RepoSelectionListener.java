package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Follows the locator of a repositories panel: added, moved or removed groups and repositories
 * rebuild the tree, renamed or changed ones repaint it. Events may come from any thread, so the
 * work is posted to the display thread unless it is on it already.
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
  public void onRepositoryChanged(@NotNull RepositoryListEntry repository, boolean triggeredByClient) {
    repaint();
  }

  private void rebuild() {
    Runnable rebuild = () -> {
      // A panel without a control has no tree yet; a disposed one has none any more.
      if (owner.treeView == null || owner.isDisposed()) return;
      owner.refresh();
    };
    // On the SWT thread the tree is rebuilt at once, so that the listeners after it read the new
    // nodes, not a removed group that is still selected.
    if (Display.getCurrent() != null) rebuild.run();
    else DisplayManager.asyncExec(rebuild);
  }

  private void repaint() {
    DisplayManager.asyncExec(() -> {
      if (owner.treeView == null || owner.isDisposed()) return;
      owner.reloadTree();
    });
  }
}
