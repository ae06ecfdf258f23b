/*
 * Stands for an entry known only from the index, with no file in the working tree. It reports the
 * stored file kind, no executable bit, -1 for both times and the size, and a null link target.
 * Asking it for a hash source throws BugException, so callers must not hash it.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Status entry that has no file in the working tree.
 */
class IndexOnlyEntry extends VisitorInfo {

  FileKind tree;

  protected IndexOnlyEntry() {
  }

  @Override
  protected boolean isTrackedOnly() {
    return false;
  }

  @Override
  public FileKind getData() {
    return this.tree;
  }

  @Override
  public boolean isExecutable() {
    return false;
  }

  @Override
  public long getModifiedTime() {
    return -1L;
  }

  @Override
  public long getChangedTime() {
    return -1L;
  }

  @Override
  public long getSize() {
    return -1L;
  }

  @Override
  public String getName() {
    return "index";
  }

  @Override
  @Nullable
  public String getPath() {
    return null;
  }

  @Override
  public BlobHashSource getType() {
    throw new BugException();
  }
}
