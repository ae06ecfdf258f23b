/*
 * Supplies the one column of the commit file table. Every generic row item is cast to a commit
 * file node and answered from it: its path as primary text, its rename or copy record as secondary
 * text, an icon, and a sort key taken from the change status. No group decoration is ever
 * returned.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitFileTableModel extends CommitTableRenderer {

  CommitFileTableModel(final CommitFilesView owner, final FileListSettings settings, final ControlState control) {
    super(settings, control);
  }

  protected FsPath getPath(@NotNull BaseCommitNode file) {
    return file.getPath();
  }

  @Nullable
  public PaintableImage getFileIcon(@NotNull final BaseCommitNode file) {
    return FilePathColumn.iconFor(file);
  }

  protected int compareFiles(@NotNull BaseCommitNode file1, @NotNull BaseCommitNode file2, boolean asc) {
    // The ordinal comparison is negated before the direction is applied, so the natural ordinal
    // order of change statuses is reversed in both directions.
    int value = Comparators.compareInts(file1.getRefs().getOrdinal(),
            file2.getRefs().getOrdinal());
    return Comparators.applyDirection(-value, asc);
  }

  @Nullable
  protected RenameInfo getCopyInfo(@NotNull BaseCommitNode file) {
    // The rename or copy record comes from getParent and is null for files that have none, as
    // FileLabelProvider also relies on.
    return file.getParent();
  }

  @Nullable
  protected Pair getFileGroup(@NotNull BaseCommitNode file) {
    return null;
  }

  @Override
  @Nullable
  protected Pair getDecoration(@NotNull final FileItem item) {
    // These casts assume every row in the table is a BaseCommitNode; any other item type fails
    // with a ClassCastException.
    return getFileGroup((BaseCommitNode) item);
  }

  @Override
  @Nullable
  protected RenameInfo getSecondary(@NotNull final FileItem item) {
    return getCopyInfo((BaseCommitNode) item);
  }

  @Override
  protected int compareKeys(@NotNull final FileItem item, @NotNull final FileItem item2, final boolean asc) {
    return compareFiles((BaseCommitNode) item, (BaseCommitNode) item2, asc);
  }

  @Override
  @Nullable
  public PaintableImage getGraphic(@NotNull final FileItem item) {
    return getFileIcon((BaseCommitNode) item);
  }

  @Override
  protected FsPath getPrimary(@NotNull final FileItem item) {
    return getPath((BaseCommitNode) item);
  }

  @Override
  @Nullable
  public PaintableImage getIcon(@NotNull Object obj) {
    return getFileIcon((BaseCommitNode) obj);
  }

}
