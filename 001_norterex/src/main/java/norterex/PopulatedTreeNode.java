/*
 * DirTreeNode whose revision, children and entries are fixed when it is constructed.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PopulatedTreeNode extends DirTreeNode {
  private final List childNodes;
  private final List entries;
  private final DirEntry revision;

  PopulatedTreeNode(@NotNull FsPath path, @Nullable DirEntry revision, @Nullable List childNodes, @Nullable List entries) {
    super(path);
    // Precondition: a revision, if given, must belong to this node's own path.
    Assertions.assertTrue(revision == null || revision.getPath2().equals(path));
    this.revision = revision;
    // The lists are copied, so later changes to the caller's lists do not reach this node; null
    // stays null, which the lookups read as "not found". The copies are not sorted here, so
    // callers must pass sorted lists.
    this.childNodes = childNodes != null ? new ArrayList<>(childNodes) : null;
    this.entries = entries != null ? new ArrayList<>(entries) : null;
  }

  @Override
  @Nullable
  public DirEntry getRevision() {
    return revision;
  }

  @Override
  protected List getChildren() {
    return childNodes;
  }

  @Override
  @Nullable
  protected List getEntries() {
    return entries;
  }
}
