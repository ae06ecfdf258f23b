/*
 * Immutable tree node for one versioned path. It carries index, working-tree and lock state, an
 * optional link target, and timing and size values that are kept only for flagged entries. The
 * constructor requires exactly one of headInfo and remoteInfo. When a target is given, it must
 * refer to this node's path. Status accessors derive their types from the stored index, head or
 * remote record and return null when that record is absent. withTarget copies every other field
 * into a new entry.
 */
package norterex;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ReferenceEntry extends AbstractVcsNode implements ReadOnlyVcsNode {
  private final FsPath objectId;
  private final IndexNode branchInfo;
  private final StatusRequest headInfo;
  private final GitStatusEntry remoteInfo;
  private final @NotNull LockOutcome author;
  private final Target parentTarget;
  private final boolean flagged;
  private final PathChangeKind status;
  private final long timestamp2;
  private final long size;

  /**
   * timestamp2 and size are already -1 when unflagged, and the flag is copied, so the copy stores
   * the same values; the new target is checked against the path again.
   */
  public static ReferenceEntry withTarget(@NotNull ReferenceEntry referenceNode, @Nullable Target newTarget) {
    return new ReferenceEntry(referenceNode.getOriginalPath(), referenceNode.getOriginalRepoPath(), referenceNode.getPath(), referenceNode.getTreeRef(), referenceNode.getPart(), referenceNode.branchInfo, referenceNode.headInfo, referenceNode.remoteInfo, referenceNode.author, newTarget, referenceNode.flagged, referenceNode.status, referenceNode.timestamp2, referenceNode.size, referenceNode.getTimestamp());
  }

  public ReferenceEntry(FsPath originalPath, FsPath originalRepoPath, FsPath path, FsPath treeRef, TreeNode4 part, @Nullable IndexNode branchInfo, @Nullable StatusRequest headInfo, @Nullable GitStatusEntry remoteInfo, @NotNull LockOutcome author, @Nullable Target parentTarget, boolean flagged, PathChangeKind status, long timestamp2, long size, @NotNull NestingLevel timestamp) {
    super(originalPath, originalRepoPath, path, treeRef, part, timestamp);
    // The XOR holds only when exactly one is non-null; e.g. with both null the message reads
    // "<null>,<null>".
    if (!((headInfo != null) ^ (remoteInfo != null))) {
      throw new LocalizedException(((headInfo != null) ? headInfo.getType() : "<null>") + "," + ((remoteInfo != null) ? remoteInfo : "<null>"));
    }
    // A recursive target must have this path as its source ref, and a non-recursive one as its
    // target ref.
    Assertions.assertTrue(parentTarget == null || (parentTarget.isRecursive() && path.equals(parentTarget.getSourceRef())) || (!parentTarget.isRecursive() && path.equals(parentTarget.getTargetRef())));

    // The label is the path with control characters replaced, computed once here rather than on
    // every getLabelText call.
    this.objectId = PathConverter.replaceControlChars(path);
    this.branchInfo = branchInfo;
    this.headInfo = headInfo;
    this.remoteInfo = remoteInfo;
    this.author = author;
    this.flagged = flagged;
    this.status = status;
    this.parentTarget = parentTarget;
    // Unflagged entries store -1 for both, so getStart and getEnd return -1 whatever was passed
    // in.
    this.timestamp2 = flagged ? timestamp2 : -1;
    this.size = flagged ? size : -1;
  }

  @Override
  public @NotNull FsPath getLabelText() {
    return objectId;
  }

  @Override
  public boolean isFlagged() {
    return flagged;
  }

  @Override
  public @NotNull PathChangeKind getSource() {
    return status;
  }

  @Override
  public long getStart() {
    return timestamp2;
  }

  @Override
  public long getEnd() {
    return size;
  }

  @Override
  public @Nullable IndexNode getMode() {
    return branchInfo;
  }

  @Override
  public @Nullable IndexStatus getKeyRef() {
    return branchInfo != null ? branchInfo.getType() : null;
  }

  @Override
  public @Nullable ConflictType getOwner() {
    return branchInfo != null ? branchInfo.getDetail() : null;
  }

  @Override
  public @Nullable StatusRequest getKind() {
    return headInfo;
  }

  @Override
  public @Nullable WorkTreeFileStatus getNameRef() {
    return headInfo != null ? headInfo.getType() : null;
  }

  @Override
  public @Nullable GitStatusEntry getCategory() {
    return remoteInfo;
  }

  @Override
  public @Nullable WorkingTreeStatus getStatus() {
    return remoteInfo != null ? remoteInfo.getWorkingTreeStatus() : null;
  }

  @Override
  public @NotNull LockOutcome getLockOutcome() {
    return author;
  }

  @Override
  public @Nullable Target getLink() {
    return parentTarget;
  }

  @Override
  public @NotNull BigInteger getCount() {
    // The count is read live from the part, so a later setRevisionNumber on that part changes it.
    return getPart().getRevisionNumber();
  }

  @Override
  public @NotNull TreeProvider getTarget() {
    // The target is the indirect range from the base node.
    return super.getIndirectRange();
  }
}
