/*
 * Tree node for a path within a repository model. It links to an optional parent and to a scoped
 * repository entry that can be replaced later. The path, parent and model are fixed at
 * construction. The revision number starts at zero and changes only through its setter.
 */
package norterex;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeNode4 {
  private final FsPath objectId;
  private final TreeNode4 parent;
  private final WorkTreeModel branch;
  private ScopedRepo entry;
  private BigInteger revisionNumber;

  public TreeNode4(@NotNull FsPath objectId, @Nullable TreeNode4 parent, @NotNull WorkTreeModel branch, @NotNull ScopedRepo entry) {
    this.revisionNumber = BigInteger.ZERO;
    this.objectId = objectId;
    this.parent = parent;
    this.branch = branch;
    this.entry = entry;
  }

  @Override
  public String toString() {
    // Appending an identity tag tells apart nodes that share the same path in debug output.
    return objectId + DebugFlags.identityTag(this);
  }

  public @NotNull ScopedRepo getEntry() {
    return entry;
  }

  public void setEntry(@NotNull ScopedRepo entry) {
    this.entry = entry;
  }

  public @NotNull FsPath getObjectId() {
    return objectId;
  }

  public @NotNull WorkTreeModel getBranch() {
    return branch;
  }

  public @NotNull BigInteger getRevisionNumber() {
    return revisionNumber;
  }

  public void setRevisionNumber(@NotNull BigInteger revisionNumber) {
    this.revisionNumber = revisionNumber;
  }
}
