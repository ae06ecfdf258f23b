/*
 * A flat, root-level tree node that carries a fixed list of entries and nothing else. It has no
 * file, key, link info or children, and it always reports the root path.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EmptyListContext
  implements ChangeTreeNode
{
  private final List items;

  /**
   * The wrapper is read-only but is not a copy, so later changes to the passed list show through
   * getEntries. A null list makes Collections.unmodifiableList throw.
   */
  protected EmptyListContext(List items)
  {
    this.items = Collections.unmodifiableList(items);
  }

  @Override
  @Nullable
  public RepoPaths getFile() {
    return null;
  }

  @Override
  @Nullable
  public StatusEntry getKey() {
    return null;
  }

  @Override
  @NotNull
  public List getEntries() {
    return this.items;
  }

  @Override
  @NotNull
  public FsPath getPath() {
    return FsPath.ROOT;
  }

  @Override
  @NotNull
  public List getChildren() {
    return Collections.emptyList();
  }

  @Override
  @Nullable
  public RepositoryListEntry getLinkInfo()
  {
    return null;
  }
}
