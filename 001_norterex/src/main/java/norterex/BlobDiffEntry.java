/*
 * Holds one file change of a commit compared with its first parent: the old and new blob ids, the
 * commit's full parent list and the change type, while path, kind, rename info and node pair go to
 * the base class. FileChangesLoader builds these only when one commit is shown against its first
 * parent, and passes that parent as sourceBlobId.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlobDiffEntry extends BaseCommitNode {

  private final Sha1Digest sourceBlobId;
  private final FileChangeStatus changeType;

  private final Sha1Digest oldBlobId;
  private final Sha1Digest newBlobId;
  /**
   * Raw list of the commit's parent ids, as FileChangesLoader passes it; it may be empty for a
   * root commit.
   */
  private final List parentIds;

  public BlobDiffEntry(@NotNull RepoPaths paths, @NotNull FsPath path, @NotNull EntryKind entryKind,
                       @NotNull Sha1Digest oldBlobId, @NotNull Sha1Digest newBlobId, @NotNull List parentIds,
                       @NotNull FileChangeStatus changeType, @Nullable Sha1Digest sourceBlobId, @NotNull NodePair nodes, @Nullable RenameInfo renameInfo) {
    super(paths, path, entryKind, changeType, renameInfo, nodes);
    this.sourceBlobId = sourceBlobId;
    this.oldBlobId = oldBlobId;
    this.newBlobId = newBlobId;
    this.parentIds = parentIds;
    this.changeType = changeType;
  }

  public Sha1Digest getOldBlobId() {return oldBlobId;}

  public Sha1Digest getNewBlobId() {return newBlobId;}

  public List getParentIds() {return parentIds;}

  /**
   * Returns the id given as sourceBlobId rather than the commit's own id, which is null when the
   * commit has no parents.
   */
  @Nullable
  public Sha1Digest getCommitId() {return sourceBlobId;}
}
