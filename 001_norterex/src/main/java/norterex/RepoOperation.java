package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets directories be dropped onto the tree of a repositories panel: each directory that is a Git
 * repository is added to the locator, into the group under the drop point.
 */
final class RepoOperation extends DropTargetAdapter {
  private final RepositoryLocator locator;
  private final WorkingTreeRootFinder pathResolver;
  private final ReviewStorage storage;
  private final RepoTreePanel panel;

  RepoOperation(@NotNull RepositoryLocator locator, @NotNull WorkingTreeRootFinder pathResolver, @NotNull ReviewStorage storage, @NotNull RepoTreePanel panel) {
    this.locator = locator;
    this.pathResolver = pathResolver;
    this.storage = storage;
    this.panel = panel;
  }

  /**
   * Installs the drop target; the panel's control must exist.
   */
  public void execute() {
    panel.getTreeView().addDropTarget(DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_LINK, new Transfer[]{FileTransfer.getInstance()}, this);
  }

  @Override
  public void dragEnter(DropTargetEvent event) {
    // Dropped directories are only referenced, never copied or moved.
    if (event.detail == DND.DROP_DEFAULT) {
      event.detail = (event.operations & DND.DROP_LINK) != 0 ? DND.DROP_LINK : DND.DROP_COPY;
    }
  }

  @Override
  public void drop(DropTargetEvent event) {
    if (!(event.data instanceof String[] files)) {
      return;
    }

    ExpandableNode group = groupAt(event.item instanceof TreeItem item ? item : null);
    for (String file : files) {
      Path dir = Paths.get(file).toAbsolutePath();
      if (storage.isRepository(dir)) {
        locator.getOrAddResolvedRepository(dir, pathResolver, group);
      }
    }
  }

  /**
   * The group of the row, or the group that holds the repository of the row; null for the top
   * level.
   */
  @Nullable
  private ExpandableNode groupAt(@Nullable TreeItem item) {
    RepoNode node = item != null ? panel.getNodeForItem(item) : null;
    for (; node != null; node = node.getParent()) {
      ExpandableNode group = node.getExpandable();
      if (group != null) {
        return group;
      }
    }
    return null;
  }
}
