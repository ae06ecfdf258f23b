/*
 * Finds the repository entry whose root equals a given path among the workspace's visible models.
 * It reports that entry to the refresh manager as a single added submodule reference with an empty
 * change type.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the repository whose entry matches a given path.
 */
public class PathRefreshListener implements PathRefreshCallback {
  private final RepositoryRefreshManager repository;
  private final TreeController workspace;

  public PathRefreshListener(@NotNull RepositoryRefreshManager repository, @NotNull TreeController workspace) {
    this.repository = repository;
    this.workspace = workspace;
  }

  @Override
  public void refresh(Path path) {
    // The visible nodes are cast unchecked, so any element that is not a WorkTreeModel fails here
    // with ClassCastException.
    for (WorkTreeModel model : (List<WorkTreeModel>) workspace.getVisibleNodes()) {
      for (ScopedRepo scopedRepo : model.getRepositoryKeys()) {
        if (scopedRepo.getRootPath().equals(path)) {
          repository.onAdded(model, Collections.singleton(new SubmoduleRef(scopedRepo.getLocation(), ChangeType.EMPTY)));
          // Only the first match is reported, and a path that matches no entry does nothing.
          return;
        }
      }
    }
  }
}
