/*
 * Something whose entries can be walked, each passed to an EntryVisitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TreeWalkable {
  public void walk(@NotNull EntryVisitor visitor) throws GitException;
}
