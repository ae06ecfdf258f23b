/*
 * Holds one directory of the tree that DirectoryTree rebuilds: its path, its parent link, its
 * ordered children, the model assigned in the current build and whether anything below it changed.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DirectoryNode {

  @NotNull
  final FsPath path;

  @Nullable
  final DirectoryNode parent;

  final List children;

  /**
   * Cleared at the start of each rebuild; a node that is still null afterwards is pruned.
   */
  @Nullable
  Model selection;

  boolean modifiedChildren;

  DirectoryNode(@NotNull FsPath path, @Nullable DirectoryNode parent) {
    this.children = new ArrayList();
    this.path = path;
    this.parent = parent;
  }

  /**
   * Returns the path, prefixed with "!" if no model is assigned.
   */
  @Override
  public String toString() {
    String invalidMark = this.selection == null ? "!" : "";
    return invalidMark + this.path;
  }
}
