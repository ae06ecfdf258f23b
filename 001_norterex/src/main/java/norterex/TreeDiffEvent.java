/*
 * Immutable value describing one path's outcome of a tree comparison; TreeDiffWalker builds it and
 * passes it to TreeDiffListener.onEvent. It pairs the decoded path and raw path bytes with up to
 * four tree ids (old, new, the always-present target tree and an ancestor), plus the status and
 * optional rename info. Nullness follows the annotations only; the constructor checks nothing at
 * runtime. Getters expose every field except the raw bytes and the entry kind.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes the result of a tree comparison.
 * 便于文件树的比较的结果输出
 */
public final class TreeDiffEvent {

  @Nullable private final Sha1Digest oldTree;

  @Nullable private final Sha1Digest newTree;

  /**
   * The only tree id declared non-null; with no parent trees it is the target tree and both old
   * and new are null.
   */
  @NotNull private final Sha1Digest tree;

  @Nullable private final Sha1Digest ancestorTree;

  @NotNull private final FsPath path;

  /**
   * Holds the entry's raw path bytes as passed by TreeDiffWalker, despite the field name.
   */
  @NotNull private final byte[] objectId;

  private final EntryKind fileMode;

  @NotNull private final FileChangeStatus statusType;

  @Nullable private final RenameInfo renameInfo;

  public TreeDiffEvent(@Nullable Sha1Digest oldTree, @Nullable Sha1Digest newTree, @NotNull Sha1Digest tree, @Nullable Sha1Digest ancestorTree, @NotNull FsPath path,
                       @NotNull byte[] objectId, EntryKind fileMode, @NotNull FileChangeStatus statusType, @Nullable RenameInfo renameInfo)
  {
    this.oldTree = oldTree;
    this.newTree = newTree;
    this.tree = tree;
    this.ancestorTree = ancestorTree;
    this.path = path;
    // The array is stored as passed, so later writes to it by the caller show through this event.
    this.objectId = objectId;
    this.fileMode = fileMode;
    this.statusType = statusType;
    this.renameInfo = renameInfo;
  }

  @Override
  public String toString() {
    // Joins path, status, old tree and target tree with " '" between them, so an added entry
    // prints with "null" where the old tree would be.
    StringBuilder builder = new StringBuilder();
    builder.append(path);
    builder.append(" '");
    builder.append(statusType);
    builder.append(" '");
    builder.append(oldTree);
    builder.append(" '");
    builder.append(tree);
    return builder.toString();
  }

  @NotNull
  public FileChangeStatus getStatusType()
  {
    return statusType;
  }

  @NotNull
  public FsPath getPath()
  {
    return path;
  }

  @Nullable
  public Sha1Digest getOldTree() {
    return oldTree;
  }

  @Nullable
  public Sha1Digest getNewTree() {
    return newTree;
  }

  @NotNull
  public Sha1Digest getTree() {
    return tree;
  }

  @Nullable
  public Sha1Digest getAncestorTree() {
    return ancestorTree;
  }

  @Nullable
  public RenameInfo getRenameInfo()
  {
    return renameInfo;
  }
}
